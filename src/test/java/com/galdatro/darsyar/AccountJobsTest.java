/*
 * Drives the account flows end to end under Robolectric: register, log in and log out, each
 * started from MainActivity's drawer header, with requests answered by a local server. The static
 * helpers chain screens: next pops the intent an activity last started, checks its class and
 * builds that activity, and resume brings MainActivity back so its header can be read. Each test
 * fills one more field and reads the newest toast, which pins the order of the screens' checks.
 * Steps that reach the server use AppRun.waitFor, because replies arrive later.
 */
package com.galdatro.darsyar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.ui.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in and log out, each from the drawer header, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Eleven-digit mobile number the register screen accepts; the shorter 0912123 is refused with
     * invalid_mobile.
     */
    static final String MOB = "09121234567";
    private StandInServer server;

    /**
     * Runs before each test, so every test gets its own server on a new free port, and
     * AppRun.startServer points the darsyar.server property at it.
     */
    @Before
    public void setUp() {
        server = AppRun.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("darsyar.server");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the given one has started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric's getNextStartedActivity hands back and removes the oldest queued intent, so
        // each call sees the next activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.idle();
        return activity;
    }

    /** Opens the drawer and taps the header's view with the given id. */
    static void tapHeader(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(R.id.menu);
        AppRun.idle();
        main.header.findViewById(id).performClick();
        AppRun.idle();
    }

    /** Back on the main screen after another activity closed. */
    static void resume(MainActivity main) {
        // Calls onResume directly; the tests read the header's new login state only after this
        // call.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.idle();
    }

    static String headerText(MainActivity main, int id) {
        return ((TextView) main.header.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers through the drawer: header "log in" → login screen → register screen. */
    static void register(MainActivity main, String name, String mob, String pass) {
        tapHeader(main, R.id.btnLoginLogout);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btnRegister);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // A course has to be selected or registering is refused with empty_fild_course; index 2 is
        // the one the register test also uses.
        type(reg, R.id.txtName, name);
        ((Spinner) reg.findViewById(R.id.spCourse)).setSelection(2);
        type(reg, R.id.txtMobile, mob);
        type(reg, R.id.txtPass, pass);
        click(reg, R.id.btnRegister);
        // Registration goes to the server and its reply is handled later on the main looper, so
        // one idle is not enough; the finishing register screen marks success.
        AppRun.waitFor(reg::isFinishing);
        resume(main);
    }

    /**
     * Each click fixes one more field, pinning the order of checks: name, course, mobile present,
     * password present, password length, then mobile format. The five-character 12345 gets
     * error_lenght_pass while the seven-character secret1 passes.
     */
    @Test
    public void registerRefusesBadFieldsThenStoresTheUser() {
        MainActivity main = AppRun.startMain();
        assertEquals(main.getString(R.string.login), headerText(main, R.id.btnLoginLogout));
        tapHeader(main, R.id.btnLoginLogout);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btnRegister);
        assertTrue(login.isFinishing());
        RegisterActivity reg = next(login, RegisterActivity.class);

        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.empty_fild_name), toast());
        type(reg, R.id.txtName, "سارا");
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.empty_fild_course), toast());
        ((Spinner) reg.findViewById(R.id.spCourse)).setSelection(2);
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.empty_fild_mobile), toast());
        type(reg, R.id.txtMobile, "0912123");
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.empty_fild_pass), toast());
        type(reg, R.id.txtPass, "12345");
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.error_lenght_pass), toast());
        type(reg, R.id.txtPass, "secret1");
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.invalid_mobile), toast());
        assertFalse(reg.isFinishing());

        type(reg, R.id.txtMobile, MOB);
        click(reg, R.id.btnRegister);
        AppRun.waitFor(reg::isFinishing);
        assertTrue(Persistance.isLogin(app()));
        assertEquals("سارا", Persistance.getName(app()));
        resume(main);
        assertEquals("سارا", headerText(main, R.id.txtDisplayName));
        assertEquals(main.getString(R.string.logout), headerText(main, R.id.btnLoginLogout));
    }

    /**
     * Login checks run in this order: an empty mail gives enter_mail, a mail with no password
     * gives enter_pass, and only then is the format checked, so sara gets invalid_mail. A mobile
     * number is accepted in the mail field.
     */
    @Test
    public void loginRefusesBadInputAndWrongPasswordThenHeaderShowsTheUser() {
        MainActivity main = AppRun.startMain();
        register(main, "سارا", MOB, "secret1");
        // Logging out through Persistance skips the confirm dialog; after resume, tapping the
        // display name opens the login screen.
        Persistance.logout(app());
        resume(main);
        tapHeader(main, R.id.txtDisplayName);
        LoginActivity login = next(main, LoginActivity.class);

        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.enter_mail), toast());
        type(login, R.id.txtMail, "sara");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.enter_pass), toast());
        type(login, R.id.txtPass, "secret2");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.invalid_mail), toast());
        type(login, R.id.txtMail, MOB);
        click(login, R.id.btnLogin);
        String wrong = "شماره موبایل، ایمیل یا رمز عبور اشتباه است.";
        // This message comes back from the server after a wrong password, so the test waits for
        // the toast text itself rather than a string resource.
        AppRun.waitFor(() -> wrong.equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(Persistance.isLogin(app()));

        type(login, R.id.txtPass, "secret1");
        click(login, R.id.btnLogin);
        AppRun.waitFor(login::isFinishing);
        resume(main);
        assertEquals("سارا", headerText(main, R.id.txtDisplayName));
        assertEquals(main.getString(R.string.logout), headerText(main, R.id.btnLoginLogout));
    }

    /**
     * The header's logout button asks first: the negative button keeps the login, the positive one
     * logs out and starts the login screen.
     */
    @Test
    public void logoutAsksFirstThenHeaderShowsLogin() {
        MainActivity main = AppRun.startMain();
        register(main, "سارا", MOB, "secret1");
        tapHeader(main, R.id.btnLoginLogout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_confirm), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Persistance.isLogin(app()));

        tapHeader(main, R.id.btnLoginLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertFalse(Persistance.isLogin(app()));
        // Popping the started LoginActivity checks that logout opened it; finishing it returns to
        // MainActivity, whose header then shows an empty name and the login label.
        next(main, LoginActivity.class).finish();
        resume(main);
        assertEquals("", headerText(main, R.id.txtDisplayName));
        assertEquals(main.getString(R.string.login), headerText(main, R.id.btnLoginLogout));
    }
}
