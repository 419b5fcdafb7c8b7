/*
 * Lets the user pick an image from the camera or the gallery, crop it, and hand the cropped file's
 * path to an IImageSelector. A button click first checks permissions; if any are missing it
 * requests them and the action resumes in onRequestPermissionsResult. ImageHelper then launches
 * the camera or gallery, and onActivityResult sends the chosen file to ImageCropActivity under
 * REQ_CROP. The crop result is stored in resultUri and the dialog dismissed, and onDismiss then
 * reports that path, or null. The field path is shared across these steps: it is set before the
 * camera starts or from the gallery result, and crop reads it.
 */
package com.galdatro.darsyar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.ImageCropActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.ui.RippleView;
import com.galdatro.utils.ImageHelper;

import java.util.UUID;

public class ImageSelectorFragment extends DorfakDialogFragment implements View.OnClickListener {


    /**
     * The three request codes are distinct, so the permission and activity callbacks can tell the
     * camera, gallery and crop flows apart.
     */
    private final static int PERMISSION_REQUEST_CAMERA_CODE = 2648;
    private final static int PERMISSION_REQUEST_GALLEY_CODE = 5641;
    private static final int REQ_CROP = 6259;
    private static final String EX_TITLE = "EX_TITLE";
    private View btnOk;
    private String title;
    /**
     * Target file for a camera capture, or the resolved file of a gallery pick; crop uses it as
     * input.
     */
    private String path;
    private RippleView btnOpenGallery;
    private RippleView btnOpenCamera;
    private IImageSelector iImageSelector;
    /**
     * Stays null until a crop returns RESULT_OK, and onDismiss reports null in that case.
     */
    private Uri resultUri = null;

    public ImageSelectorFragment() {
    }

    /**
     * The listener is a plain field, not part of the arguments, so a fragment recreated by the
     * framework has none until this is called again.
     */
    public void setiImageSelector(IImageSelector iImageSelector) {
        this.iImageSelector = iImageSelector;
    }

    /**
     * The title must go in through this factory, because onCreate reads it from getArguments()
     * without a null check; a fragment built with the bare constructor has no arguments.
     */
    public static ImageSelectorFragment getInstance(String title) {
        ImageSelectorFragment imageSelectorFragment = new ImageSelectorFragment();
        Bundle args = new Bundle();
        args.putString(EX_TITLE, title);
        imageSelectorFragment.setArguments(args);
        return imageSelectorFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(EX_TITLE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_selector, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        btnOpenCamera = view.findViewById(R.id.btnOpenCamera);
        btnOpenCamera.setRippleColor(Color.BLUE);
        initbtn(btnOpenCamera);

        btnOpenGallery = view.findViewById(R.id.btnOpenGallery);
        btnOpenGallery.setRippleColor(Color.BLUE);
        initbtn(btnOpenGallery);
        setHasOptionsMenu(true);
        initToolbar(title, view, R.id.toolbar);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so resultUri keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // image taken with the camera
                case ImageHelper.REQUEST_CAMERA:
                    // The camera wrote to the path chosen in onClick before launch, so path is
                    // already set here.
                    ImageHelper.getBitmapFromPathAndResize(path, 1000);
                    crop();
                    break;
                // image picked from the gallery
                case ImageHelper.REQUEST_GALLERY:
                    // The gallery returns a content reference, which is resolved to a file path
                    // before cropping.
                    path = ImageHelper.getRealPathFromURI(getActivity(), data);
                    ImageHelper.getBitmapFromPathAndResize(path, 1000);
                    crop();
                    break;
                case REQ_CROP:
                    // Dismissing here triggers onDismiss, which passes the cropped file's path to
                    // the listener.
                    resultUri = Uri.parse(ImageCropActivity.getPath(data));
                    dismiss();
                    break;

            }
        }
    }

    /**
     * The crop screen is opened on behalf of this fragment, so its result returns to this
     * fragment's onActivityResult with REQ_CROP.
     */
    private void crop() {
        ImageCropActivity imageCropActivity = new ImageCropActivity();
        imageCropActivity.openActivity(ImageSelectorFragment.this, path, REQ_CROP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenCamera:
                AppSetting appSetting = new AppSetting();
                // Each camera click gets a fresh random file name in the app directory, like
                // "<appDir>/<uuid>.jpg", so captures never overwrite each other.
                path = appSetting.getAppDir() + "/" + UUID.randomUUID().toString() + ".jpg";
                // Both camera and storage permission must be granted. Otherwise they are requested
                // through this fragment, so the action continues in its onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (ContextCompat.checkSelfPermission(dorfakActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(dorfakActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // Returning here leaves the launch to onRequestPermissionsResult, which reads
                    // the path just set.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA_CODE);
                    return;
                }
                ImageHelper.takeImageFromCamera(this, path);
                break;
            case R.id.btnOpenGallery:
                // The gallery needs, and asks for, storage permission only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (ContextCompat.checkSelfPermission(dorfakActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLEY_CODE);
                    return;
                }
                ImageHelper.selectImageFromGallery(this);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // res becomes true only for a non-empty result array; on API 23 and above, every entry
        // must also be granted. For example, {GRANTED, DENIED} gives false and nothing opens,
        // while an empty array opens nothing either.
        boolean res = false;
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_CODE:
                if (grantResults.length > 0) {
                    res = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int permission : grantResults) {
                            res = res && permission == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (res)
                        ImageHelper.takeImageFromCamera(this, path);
                }
                break;
            case PERMISSION_REQUEST_GALLEY_CODE:
                if (grantResults.length > 0) {
                    res = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int permission : grantResults) {
                            res = res && permission == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (res)
                        ImageHelper.selectImageFromGallery(this);
                }
                break;
        }
    }

    /**
     * Registers the click handler and tints the button's top compound drawable, at index 1, with
     * the primary colour; the button must have a top drawable, because wrap is given that entry
     * directly.
     */
    private void initbtn(RippleView btn) {
        btn.setOnClickListener(this);

        ColorStateList colorStateList = AppCompatResources.getColorStateList(getActivity(), R.color.colorPrimary);
        Drawable wrappedDrawable = DrawableCompat.wrap(btn.getCompoundDrawables()[1]);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        btn.setCompoundDrawables(null, wrappedDrawable, null, null);
    }

    /**
     * Runs on every dismissal, including back or touch outside, so the listener is told null
     * whenever no crop finished.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (iImageSelector != null) {
            if (resultUri != null)
                iImageSelector.onImageSelect(resultUri.getPath());
            else

                iImageSelector.onImageSelect(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //Get the window of the dialog
        Dialog dialog = getDialog();
        if (dialog != null) {
            // wrap the dialog to its content in both directions
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Callback that receives the cropped image's file path, or null when the dialog closed without
     * a result.
     */
    public interface IImageSelector {
        void onImageSelect(String imagePath);
    }
}
