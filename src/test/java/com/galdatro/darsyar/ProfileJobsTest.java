/*
 * Runs the profile screen end to end against the StandInServer that setUp starts: each test
 * registers, opens the profile from the drawer header, then drives edits, password changes, avatar
 * picking and the subscription tab. The helpers openProfile, text, course and selector wrap the
 * view lookups, and the static helpers from AccountJobsTest do the typing, clicking, toasts and
 * activity hand-offs. Results that Robolectric does not pass between activities by itself are fed
 * back by hand with ShadowActivity.receiveResult. Some tests post straight to the server's HTTP
 * endpoints first, so the screen loads data the app itself did not create.
 */
package com.galdatro.darsyar;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.fragment.ImageSelectorFragment;
import com.galdatro.darsyar.ui.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

import static com.galdatro.darsyar.AccountJobsTest.MOB;
import static com.galdatro.darsyar.AccountJobsTest.app;
import static com.galdatro.darsyar.AccountJobsTest.click;
import static com.galdatro.darsyar.AccountJobsTest.headerText;
import static com.galdatro.darsyar.AccountJobsTest.next;
import static com.galdatro.darsyar.AccountJobsTest.register;
import static com.galdatro.darsyar.AccountJobsTest.resume;
import static com.galdatro.darsyar.AccountJobsTest.tapHeader;
import static com.galdatro.darsyar.AccountJobsTest.toast;
import static com.galdatro.darsyar.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen opened from the drawer header: edit, password, avatar, subscription, transactions. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private StandInServer server;
    private MainActivity main;

    /**
     * Runs before each test in a fixed order: the server comes first, then the permissions are
     * granted before MainActivity starts, and the account is registered last through that
     * activity. Each test therefore starts logged in with a fresh account whose password is
     * secret1.
     */
    @Before
    public void setUp() {
        server = AppRun.startServer();
        // Granting these up front means the avatar tests reach the gallery and camera without a
        // permission request; the permission test denies two of them again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppRun.startMain();
        register(main, "سارا", MOB, "secret1");
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property that holds its address keep one test's
        // server out of the next test.
        server.stop();
        System.clearProperty("darsyar.server");
    }

    /** Taps the name in the drawer header and waits until the profile has loaded. */
    private EditProfileActivity openProfile() {
        tapHeader(main, R.id.txtDisplayName);
        EditProfileActivity profile = next(main, EditProfileActivity.class);
        // Both conditions are needed: the name field fills from the server's answer, and the
        // loading view must be gone so that later taps do not land on a half-loaded screen.
        AppRun.waitFor(() -> text(profile, R.id.txtName).length() > 0
                && profile.findViewById(R.id.vLoading).getVisibility() == View.GONE);
        return profile;
    }

    /**
     * The cast throws if the id is not a TextView, which fails the test loudly instead of reading
     * the wrong view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the app's own Spinner type, which the generic findViewById infers from the return
     * type.
     */
    private static Spinner course(Activity activity) {
        return activity.findViewById(R.id.spCourse);
    }

    @Test
    public void profileLoadsRefusesBadFieldsAndSaves() {
        EditProfileActivity profile = openProfile();
        assertEquals("سارا", text(profile, R.id.txtName));
        assertEquals(MOB, text(profile, R.id.txtMob));
        // Position 2 is the course that register stored for the new account, so this shows the
        // profile reads it back.
        assertEquals(2, course(profile).getSelectedItemPosition());

        // Two spaces count as empty, so the name check must trim before it tests.
        type(profile, R.id.txtName, "  ");
        click(profile, R.id.btnEdit);
        assertEquals(profile.getString(R.string.empty_fild_msg_compulsory), toast());
        type(profile, R.id.txtName, "سارا احمدی");
        // A seven-digit number is refused as too short, while the eleven-digit one typed next is
        // accepted.
        type(profile, R.id.txtMob, "0935111");
        click(profile, R.id.btnEdit);
        assertEquals(profile.getString(R.string.invalid_mobile), toast());
        type(profile, R.id.txtMob, "09351112233");
        type(profile, R.id.txtEmail, "sara@");
        click(profile, R.id.btnEdit);
        assertEquals(profile.getString(R.string.invalid_mail), toast());
        type(profile, R.id.txtEmail, "sara@example.com");
        // Position 0 acts as "no course chosen" and is refused like an empty field.
        course(profile).setSelection(0);
        click(profile, R.id.btnEdit);
        assertEquals(profile.getString(R.string.empty_fild_course), toast());
        // None of the four refused saves may close the screen; only a valid save finishes it.
        assertFalse(profile.isFinishing());

        course(profile).setSelection(3);
        click(profile, R.id.btnEdit);
        // The save goes through the server, so the test waits for the activity to finish instead
        // of checking at once.
        AppRun.waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.ok_save), toast());
        // The drawer header only shows the new name once MainActivity resumes and rereads the
        // stored profile.
        resume(main);
        assertEquals("سارا احمدی", headerText(main, R.id.txtDisplayName));

        // A second open reads everything back from the server, which proves the mobile, email and
        // course were saved there and not only in the fields.
        EditProfileActivity again = openProfile();
        assertEquals("09351112233", text(again, R.id.txtMob));
        assertEquals("sara@example.com", text(again, R.id.txtEmail));
        assertEquals(3, course(again).getSelectedItemPosition());
    }

    @Test
    public void passwordChangeRefusesWrongOldOneThenLoginTakesTheNewOne() {
        EditProfileActivity profile = openProfile();
        click(profile, R.id.btnChangePass);
        // The change-password button swaps the two panels: the password panel shows and the edit
        // panel hides.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.flChangePass).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.flEditProfile).getVisibility());
        type(profile, R.id.txtOldPass, "secret9");
        type(profile, R.id.txtNewPass, "newpass1");
        type(profile, R.id.txtPassConfirm, "newpass1");
        click(profile, R.id.btnSave);
        // The wrong old password is refused by the server, and its error text arrives as a toast.
        AppRun.waitFor(() -> "رمز عبور فعلی اشتباه است.".equals(toast()));
        // After a refusal the new password stays typed, so only the old one needs correcting.
        assertEquals("newpass1", text(profile, R.id.txtNewPass));

        type(profile, R.id.txtOldPass, "secret1");
        click(profile, R.id.btnSave);
        AppRun.waitFor(() -> profile.getString(R.string.password_changed).equals(toast()));
        // On success the old-password field is cleared.
        assertEquals("", text(profile, R.id.txtOldPass));
        click(profile, R.id.btnBack);
        assertTrue(profile.isFinishing());

        resume(main);
        // Logging out from the header needs the confirm dialog's positive button, which the next
        // line presses.
        tapHeader(main, R.id.btnLoginLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.txtMail, MOB);
        type(login, R.id.txtPass, "secret1");
        click(login, R.id.btnLogin);
        // The old password no longer works, so the login screen shows the server's refusal and
        // stays open.
        AppRun.waitFor(() -> "شماره موبایل، ایمیل یا رمز عبور اشتباه است.".equals(toast()));
        type(login, R.id.txtPass, "newpass1");
        click(login, R.id.btnLogin);
        AppRun.waitFor(login::isFinishing);
        assertTrue(Persistance.isLogin(app()));
    }

    /** The photo button's choice of gallery or camera. */
    private static ImageSelectorFragment selector(EditProfileActivity profile) {
        click(profile, R.id.btnPhoto);
        // The selector fragment only exists once the photo button is tapped. If none is found this
        // returns null, and the caller's getView throws.
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (f instanceof ImageSelectorFragment) return (ImageSelectorFragment) f;
        return null;
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndShownInHeader() throws Exception {
        // Writes a solid red PNG of 40 by 30 pixels, so the later checks can recognise the picture
        // by its width and colour.
        File picked = new File(app().getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditProfileActivity profile = openProfile();
        selector(profile).getView().findViewById(R.id.btnOpenGallery).performClick();
        ShadowActivity shadow = shadowOf(profile);
        // Opening the gallery must start an ACTION_PICK activity for a result. The test takes that
        // request and answers it itself.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Acts as the gallery returning the picked file's Uri with RESULT_OK.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.idle();

        ImageCropActivity crop = next(profile, ImageCropActivity.class);
        // The crop's starting intent is kept, because receiveResult below needs it to match the
        // request that profile made.
        Intent cropIntent = crop.getIntent();
        AppRun.waitFor(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        click(crop, R.id.btnDoneCrop);
        AppRun.waitFor(crop::isFinishing);
        // Robolectric does not deliver a finished activity's result to its caller, so the crop's
        // result code and intent are handed to profile by hand.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppRun.waitFor(() -> profile.getString(R.string.your_avatar_changed).equals(toast()));
        // A non-empty avatar name shows the upload finished and its name was stored.
        assertFalse(Persistance.getAvatarName(app()).isEmpty());

        click(profile, R.id.btnBack);
        resume(main);
        ImageView avatar = main.header.findViewById(R.id.imgAvatar);
        // The header loads the avatar asynchronously, so the test waits until a bitmap drawable is
        // set.
        AppRun.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // A width of 40 and a red pixel at the centre (20, 15) of the 40 by 30 picture show that
        // the picked image itself reached the header.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void theGalleryOpensOnceStorageIsGrantedWithTheCameraDenied() {
        // Both storage and camera start out denied here, so tapping the gallery must ask for
        // permissions first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity profile = openProfile();
        selector(profile).getView().findViewById(R.id.btnOpenGallery).performClick();
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // the user allows storage and refuses the camera
        int[] answers = new int[asked.requestedPermissions.length];
        // Builds one answer per requested permission, in the order of the request: the camera is
        // denied and every other permission is granted.
        for (int i = 0; i < answers.length; i++)
            answers[i] = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        // The shadow application must also hold the grant, because checks made after the callback
        // read the application's permissions and not the answers array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no system dialog, so the permission callback is called directly with
        // the prepared answers.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        AppRun.idle();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Checking for null first turns a missing gallery start into a failed assertion instead of
        // a NullPointerException.
        assertTrue(pick != null && Intent.ACTION_PICK.equals(pick.intent.getAction()));
    }

    @Test
    public void avatarFromTheCameraGoesToTheCrop() throws Exception {
        EditProfileActivity profile = openProfile();
        selector(profile).getView().findViewById(R.id.btnOpenCamera).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, and that Uri must be a content
        // Uri from a provider rather than a file Uri.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The camera writes where the provider's "app" path (external storage) puts the Uri.
        File shot = new File(android.os.Environment.getExternalStorageDirectory(), photo.getPath().substring("/app/".length()));
        try (OutputStream out = new FileOutputStream(shot)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns no data intent, because it wrote the picture to the EXTRA_OUTPUT
        // location.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        AppRun.idle();

        ImageCropActivity crop = next(profile, ImageCropActivity.class);
        AppRun.waitFor(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        // A width of 40 shows the crop loaded the very file the camera was asked to write.
        assertEquals(40, ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void subscriptionTabWithoutExpiryOffersToBuyAndTransactionsAreListed() throws Exception {
        // Posts a module purchase straight to the server for the logged-in token, so the
        // transaction list has one entry before the screen opens.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("darsyar.server")
                + "/product/buymodule").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("modulesId=2&token=" + Persistance.getToken(app())).getBytes(StandardCharsets.UTF_8));
        // Reading the whole response makes sure the server has handled the post before the screen
        // is opened.
        c.getInputStream().readAllBytes();

        EditProfileActivity profile = openProfile();
        click(profile, R.id.btnActiveAcount);
        RecyclerView list = profile.findViewById(R.id.rvMain);
        // The list fills asynchronously; the adapter is null until the first page arrives.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // One more idle lets the RecyclerView lay out its row, so getChildAt(0) returns a view.
        AppRun.idle();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("خرید همه گزارش‌ها: انجام نشد", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
        // The amount is formatted with a thousands separator, as in 20,000, inside the x_tooman
        // string.
        assertEquals(profile.getString(R.string.x_tooman, "20,000"), ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());

        assertEquals(View.VISIBLE, profile.findViewById(R.id.flActiveAccount).getVisibility());
        // This account has no expiry date, so the tab reports no subscription and shows the buy
        // buttons.
        assertEquals(profile.getString(R.string.do_not_subscribe), text(profile, R.id.tvActive));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llBtn).getVisibility());
        click(profile, R.id.btnBuy);
        assertEquals(SaleActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transactionLogLoadsPageAfterPageAndEmptiesOnReturn() throws Exception {
        // Posts 25 activations with the tokens t1 to t25, enough for three pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("darsyar.server")
                    + "/user/activeAccount").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("market=bazaar&trToken=t" + i + "&token=" + Persistance.getToken(app())).getBytes(StandardCharsets.UTF_8));
            c.getInputStream().readAllBytes();
        }
        EditProfileActivity profile = openProfile();
        click(profile, R.id.btnActiveAcount);
        RecyclerView list = profile.findViewById(R.id.rvMain);
        // The first page holds 10 rows.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Each scroll to the bottom loads one more page: 10 becomes 20, then 25. The idle before
        // each scroll lets the last page lay out so the scroll reaches the true end.
        for (int shown : new int[]{20, 25}) {
            AppRun.idle();
            list.scrollBy(0, 100000);
            AppRun.waitFor(() -> list.getAdapter().getItemCount() == shown);
        }
        // A further scroll after the last page must not load anything more, so the count stays at
        // 25.
        AppRun.idle();
        list.scrollBy(0, 100000);
        AppRun.idle();
        assertEquals(25, list.getAdapter().getItemCount());
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row holds t1, the first token posted, so the log lists its newest entries
        // first.
        assertEquals(profile.getString(R.string.token_x, "t1"), ((TextView) last.findViewById(R.id.tvToken)).getText().toString());

        // Back on the screen, the list empties while page one reloads; a scroll then meets no stale rows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(profile);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        // Scrolling back to the top right after the resume must not reach rows from before; the
        // list settles at the 10 rows of page one.
        list.scrollBy(0, -100000);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }
}
