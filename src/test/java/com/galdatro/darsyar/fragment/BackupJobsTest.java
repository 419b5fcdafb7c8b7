/*
 * Robolectric tests drive the backup screen against a local server that AppRun starts for each
 * test. Each test opens BackupFragment from MainActivity, waits for its description to be filled
 * from the server's reply, presses backup or restore, then waits for the resulting toast. Local
 * data is compared through rows(), which turns each table's getAll list into a string. Two lists
 * are therefore equal when every table prints the same. setUp starts the server and logs in before
 * every test. tearDown stops the server and clears the "darsyar.server" system property, so no
 * test inherits it.
 */
package com.galdatro.darsyar.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.ManualPlanDay;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanDay;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    /**
     * One number is used for the first login and again after the reinstall is simulated. The
     * backup made before and the one restored after therefore belong to the same server account.
     */
    private static final String MOB = "09121110003";
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is kept in a field so tearDown can stop the instance this test started.
        server = AppRun.startServer();
        AppRun.login(MOB);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("darsyar.server");
    }

    /** Backup opened from behind the account check: it waits for the summary the server sends. */
    private BackupFragment openBackup(MainActivity main) {
        // Clearing toasts here lets waitForToast see only toasts shown after this point. A
        // matching toast left from an earlier step cannot end its wait early.
        ShadowToast.reset();
        BackupFragment backup = AppRun.show(main, new BackupFragment());
        TextView desc = backup.getView().findViewById(R.id.txtDesc);
        // Polls until txtDesc has text, which comes from the server's summary. Callers thus get a
        // screen that already shows the server's reply.
        AppRun.waitFor(() -> desc.getText().length() > 0);
        return backup;
    }

    private static void waitForToast(String text) {
        // Only a toast whose text equals the expected string ends the wait; any other latest toast
        // keeps it polling.
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<String> rows() throws Exception {
        // The fixed order compares the lists table by table. The comparison is only as detailed as
        // each list's toString output.
        return Arrays.asList(Lesson.getAll(context).toString(), StudyTime.getAll(context).toString(),
                Note.getAll(context).toString(), Schedule.getAll(context).toString(), Plan.getAll(context).toString(),
                ManualPlan.getAll(context).toString(), Curriculum.getAll(context).toString());
    }

    @Test
    public void backupOfEveryTableIsRestoredOnAFreshInstall() throws Exception {
        Lesson lesson = new Lesson();
        lesson.setName("نجوم");
        lesson.setCoefficient(2);
        Lesson.insert(context, lesson);
        StudyTime.insert(context, "1403/05/10", "10:00", "11:30", 1, "فصل اول", 12);
        Note.insert(context, "مرور", "فصل دوم را مرور کن", "1403/05/11", "08:00");
        Schedule.update(context, 1, "تابستان");
        ArrayList<PlanDay> planDays = new ArrayList<>(List.of(new PlanDay("شنبه", new ArrayList<>())));
        Plan.insert(context, "برنامه هفتگی", planDays);
        ManualPlan.insert(context, "برنامه دستی", "1403/05/01", "1403/05/30",
                new ArrayList<>(List.of(new ManualPlanDay("یکشنبه", new ArrayList<>()))));
        Curriculum curriculum = new Curriculum();
        curriculum.setTitle("کنکور");
        curriculum.setsDate("1403/05/01");
        curriculum.seteDate("1403/06/01");
        curriculum.setTime(600);
        Curriculum.insert(context, curriculum, new ArrayList<>(List.of(1, 2)), true);
        // The snapshot is taken once all seven tables hold data and before any backup, so it is
        // what a correct restore must reproduce.
        List<String> saved = rows();

        MainActivity main = AppRun.startMain();
        BackupFragment backup = openBackup(main);
        backup.getView().findViewById(R.id.btnBackup).performClick();
        // Waiting for create_backup_ok ensures the server holds the backup before the local
        // database is deleted below.
        waitForToast(context.getString(R.string.create_backup_ok));

        // a fresh install on another phone: no database, no settings; the same account on the server
        context.deleteDatabase("darsyar.db");
        // Clearing these three preference files removes stored login and settings. The login that
        // follows then starts as on a new device.
        for (String pref : new String[]{"USER_PREF", "LOGIN_PREF", "SALE_PREF"})
            context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().clear().commit();
        AppRun.login(MOB);
        // Proves the wipe changed the data; otherwise the final equality would show nothing about
        // the restore.
        assertNotEquals(saved, rows());

        main = AppRun.startMain();
        backup = openBackup(main);
        String desc = ((TextView) backup.getView().findViewById(R.id.txtDesc)).getText().toString();
        // The date and time in backup_desc are filled with regex patterns, so only their shape is
        // checked and the exact time of the backup does not matter.
        assertTrue(desc, desc.matches(context.getString(R.string.backup_desc, "\\d{4}/\\d{2}/\\d{2}", "\\d{2}:\\d{2}")));
        backup.getView().findViewById(R.id.btnRestore).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In these dialogs the negative button is the confirming choice, so this starts the
        // restore.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast(context.getString(R.string.restore_ok));
        assertEquals(saved, rows());
    }

    @Test
    public void aRestoreTheServerRefusesLeavesTheLocalDataAsItWas() throws Exception {
        MainActivity main = AppRun.startMain();
        openBackup(main).getView().findViewById(R.id.btnBackup).performClick();
        waitForToast(context.getString(R.string.create_backup_ok));
        BackupFragment backup = openBackup(main);
        // The note is added after the backup, so a restore that went through would remove it and
        // change rows().
        Note.insert(context, "مرور", "فصل دوم را مرور کن", "1403/05/11", "08:00");
        List<String> local = rows();
        // the token expires before restore is asked for: the server replies with its error
        Persistance.setToken(context, "expired-token");
        backup.getView().findViewById(R.id.btnRestore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast(context.getString(R.string.restore_failed));
        // Equal rows show that a refused restore leaves the local data untouched.
        assertEquals(local, rows());
    }

    @Test
    public void withNoBackupOnTheServerItsMessageShowsAndRestoreIsRefused() {
        BackupFragment backup = openBackup(AppRun.startMain());
        assertEquals("هیچ پشتیبانی از اطلاعات شما روی سرور نیست.",
                ((TextView) backup.getView().findViewById(R.id.txtDesc)).getText().toString());
        // No backup was made, so the server's summary says none exists. The toast is read without
        // waiting, which requires it to be shown by the time performClick returns.
        backup.getView().findViewById(R.id.btnRestore).performClick();
        assertEquals(context.getString(R.string.backup_not_found), ShadowToast.getTextOfLatestToast());
    }
}
