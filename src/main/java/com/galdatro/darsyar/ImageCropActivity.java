package com.galdatro.darsyar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.ImageHelper;
import com.galdatro.utils.Utils;
import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.UUID;

public class ImageCropActivity extends DorfakActivity {

    /**
     * Intent extra key used both for the input image path and for the cropped file path returned
     * to the caller.
     */
    public final static String EX_PATH = "EX_PATH";
    private String path, resultPath;
    private ImageLoaderHelper imageLoaderHelper;
    Activity activity;
    CropImageView cropImageView;
    RippleView btnFitImage, btn1_1, btn3_4, btn4_3, btn9_16, btn16_9, btnCustom, btnFree, btnCircleCrop, btnRotateLeft, btnShowCircleButCropAsSquare, btnRotateRight, btnDoneCrop, btnCloseCrop;
    LinearLayout tab_layout;
    HorizontalScrollView tab_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_crop);
        path = getIntent().getExtras().getString(EX_PATH);
        if (path.startsWith("/")) {
            path = "file://" + path;
        } else if (path.startsWith("content")) {
            path = "file://" + ImageHelper.getRealPathFromURI(this, Uri.parse(path));
        }
        init();
    }

    private void init() {
        activity = this;
        tab_layout = findViewById(R.id.tab_layout);
        tab_bar = findViewById(R.id.tab_bar);
        cropImageView = findViewById(R.id.cropImageView);
        btnFitImage = findViewById(R.id.btnFitImage);
        btn1_1 = findViewById(R.id.btn1_1);
        btn3_4 = findViewById(R.id.btn3_4);
        btn4_3 = findViewById(R.id.btn4_3);
        btn9_16 = findViewById(R.id.btn9_16);
        btn16_9 = findViewById(R.id.btn16_9);
        btnCustom = findViewById(R.id.btnCustom);
        btnFree = findViewById(R.id.btnFree);
        btnCircleCrop = findViewById(R.id.btnCircleCrop);
        btnShowCircleButCropAsSquare = findViewById(R.id.btnShowCircleButCropAsSquare);
        btnCloseCrop = findViewById(R.id.btnCloseCrop);
        btnRotateLeft = findViewById(R.id.btnRotateLeft);
        btnRotateRight = findViewById(R.id.btnRotateRight);
        btnDoneCrop = findViewById(R.id.btnDoneCrop);

        imageLoaderHelper = new ImageLoaderHelper(activity, false, true);
        // On failure the loader retries once with the two-argument load overload, which takes no
        // listener, so in the code shown hideProgress is reached only from a successful first
        // load.
        imageLoaderHelper.load(cropImageView, null, null, path, ImageView.ScaleType.FIT_CENTER, new ImageLoaderHelper.IListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageLoaderHelper.load(cropImageView, path);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
            }
        });

        btnFitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                selectedCrop(btnFitImage);
            }
        });
        btn1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                selectedCrop(btn1_1);
            }
        });
        btn3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                selectedCrop(btn3_4);
            }
        });
        btn4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                selectedCrop(btn4_3);
            }
        });
        btn9_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                selectedCrop(btn9_16);
            }
        });
        btn16_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                selectedCrop(btn16_9);
            }
        });
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom tab sets a fixed 7:5 ratio rather than a CropMode constant.
                cropImageView.setCustomRatio(7, 5);
                selectedCrop(btnCustom);
            }
        });
        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                selectedCrop(btnFree);
            }
        });
        btnCircleCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                selectedCrop(btnCircleCrop);
            }
        });
        btnShowCircleButCropAsSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                selectedCrop(btnShowCircleButCropAsSquare);
            }
        });
        btnRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation tabs also go through selectedCrop, so after a rotation the rotate tab
                // is the highlighted one instead of the active crop mode.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                selectedCrop(btnRotateLeft);
            }
        });
        btnRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                selectedCrop(btnRotateRight);
            }
        });
        // Marks the fit-image tab as selected before any tap.
        selectedCrop(btnFitImage);
        btnDoneCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap();
            }
        });
        btnCloseCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The scroll is posted with a short delay so it runs after the tab bar has been laid out,
        // since scrolling to the right end needs the measured width of its content.
        tab_bar.postDelayed(new Runnable() {

            @Override
            public void run() {
                tab_bar.fullScroll(View.FOCUS_RIGHT);
            }
        }, 10);
    }

    /**
     * Resets every child of tab_layout to the unselected gray, then marks the given tab. Each
     * child must be a RippleView or the cast throws, and a null argument leaves all tabs
     * unselected.
     */
    private void selectedCrop(RippleView view) {
        int size = tab_layout.getChildCount();
        for (int i = 0; i < size; i++) {
            RippleView tab = (RippleView) tab_layout.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(this, R.color.gray_50));
        }
        if (view != null) {
            view.setTextColor(ContextCompat.getColor(this, R.color.gray_90));
        }
    }

    /**
     * Asks for confirmation before leaving. Only the close_yes button, wired as the negative
     * button, finishes, and it sets no result, so the caller receives RESULT_CANCELED.
     */
    private void close() {
        final MaterialDialog materialDialog = new MaterialDialog(activity);
        materialDialog.setNegativeButton(R.string.close_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                finish();
            }
        }).setPositiveButton(R.string.close_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        }).setMessage(activity.getString(R.string.exit_edit_confirm)).setTitle(R.string.exit).show();
    }

    private void saveBitmap() {
        showProgress();
        String fileName = new File(path).getName();
        if (fileName.indexOf(".") > 0) fileName = fileName.substring(0, fileName.lastIndexOf("."));
        resultPath = new AppSetting().getAppDir() + fileName + "_crop.png";
        // While that file already exists, a random UUID is inserted before "_crop.png" and the
        // check repeats until an unused name is found.
        while (new File(resultPath).exists()) {
            resultPath = new AppSetting().getAppDir() + fileName + UUID.randomUUID() + "_crop.png";
        }
        // The Handler is built on the calling main thread, so handleMessage runs there and can
        // finish the activity once the worker sends its empty message. The result is RESULT_OK in
        // both cases: after a write failure resultPath holds the source path, so the caller gets
        // the original image back.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                hideProgress();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EX_PATH, resultPath);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                return false;
            }
        });

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // Cropping and the PNG write run on the worker thread so neither blocks the UI.
                Bitmap image = cropImageView.getCroppedBitmap();
                try {
                    ImageHelper.saveBitmapToSD(image, resultPath);
                } catch (Exception ex) {
                    resultPath = path;
                    Utils.saveLog(getApplicationContext(), AppSetting.MARKET_TYPE, "HERR", getApplicationContext().getPackageName(), ex.toString());
                }
                handler.sendEmptyMessage(0);
            }
        };
        new Thread(runner).start();
    }

    /**
     * Reads the cropped file path from the Intent delivered to the caller's onActivityResult.
     */
    public static String getPath(Intent data) {
        return data.getStringExtra(ImageCropActivity.EX_PATH);
    }

    /**
     * Starts the crop screen for a result; the caller matches requestCode in onActivityResult and
     * reads the file with getPath.
     */
    public void openActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EX_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment's onActivityResult rather than
     * the host activity's.
     */
    public void openActivity(Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ImageCropActivity.class);
        intent.putExtra(EX_PATH, path);
        fragment.startActivityForResult(intent, requestCode);
    }

}
