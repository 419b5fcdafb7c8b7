/*
 * Robolectric tests of the schedule screen and of choosing a schedule when the app starts. open
 * starts the main activity and keeps the schedule screen's root and list in fields that save and
 * rowMenu then act on, so open must run first in each test. save types into the input panel's name
 * field and taps save. rowMenu opens a row's popup menu and, for a delete that raised a dialog,
 * answers it. The last test writes lessons and sessions under two schedules straight through the
 * domain classes before any screen starts, then checks that only the chosen schedule's data is
 * shown.
 */
package com.galdatro.darsyar.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.SelectScheduleActivity;
import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    private View root;
    private ListView lv;

    private void open() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_SCHEDULE);
        root = AppRun.current(activity).getView();
        lv = root.findViewById(R.id.lv);
    }

    private void save(String name) {
        ((TextView) root.findViewById(R.id.vgInput).findViewById(R.id.txtName)).setText(name);
        root.findViewById(R.id.btnSave).performClick();
        AppRun.idle();
    }

    /** Opens the row's menu and taps the item; a delete is then confirmed with "yes". */
    private void rowMenu(int row, int item) {
        lv.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        AppRun.clickPopupItem(item);
        // A refused delete shows a toast and no dialog; the isShowing check keeps an earlier,
        // already dismissed dialog from being clicked again.
        if (item == R.id.btnDelete && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.idle();
        }
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void listAddRenameDelete() {
        open();
        // A new database holds one schedule, so the list starts with one row.
        assertEquals(1, lv.getAdapter().getCount());
        root.findViewById(R.id.btnAdd).performClick();
        AppRun.idle();
        // viewBG showing marks the input panel as open.
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewBG).getVisibility());
        // An empty name is refused with a toast, and the panel stays open for the next save.
        save("");
        assertEquals(text(R.string.empty_fild_msg), ShadowToast.getTextOfLatestToast());
        save("ترم دوم");
        assertEquals(text(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.viewBG).getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
        // The new schedule is appended after the existing one, at row 1.
        assertEquals("ترم دوم", ((TextView) lv.getChildAt(1).findViewById(R.id.txtName)).getText().toString());

        rowMenu(1, R.id.btnEdit);
        // Edit fills the panel with the row's current name; the next save updates that row instead
        // of adding one, as the count of two below shows.
        assertEquals("ترم دوم", ((TextView) root.findViewById(R.id.vgInput).findViewById(R.id.txtName)).getText().toString());
        save("ترم سوم");
        ArrayList<Schedule> all = Schedule.getSchedules(RuntimeEnvironment.getApplication());
        assertEquals(2, all.size());
        assertEquals("ترم سوم", all.get(1).getName());

        rowMenu(1, R.id.btnDelete);
        assertEquals(text(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());
        // The database count is checked as well as the list, so the schedule is gone from storage
        // and not only from the adapter.
        assertEquals(1, Schedule.getScheduleCount(RuntimeEnvironment.getApplication()));
        // the last schedule is refused before any dialog
        rowMenu(0, R.id.btnDelete);
        assertEquals(text(R.string.delete_stop_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void deletingTheCurrentOrAUsedScheduleIsRefused() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        open();
        root.findViewById(R.id.btnAdd).performClick();
        save("ب");
        // Index 1 is the schedule just added; index 0 is the one the app is running under.
        int used = Schedule.getSchedules(context).get(1).getId();
        SQLiteDatabase db = DBHelper.getDB(context);
        // A lesson is written straight into the Lesson table under the new schedule, which puts
        // the schedule in use without going through the lesson screen.
        db.execSQL("insert into Lesson(scheduleId,name,coefficient,difficultypercent) values (?,'فیزیک',1,1)", new Object[]{used});
        db.close();
        rowMenu(0, R.id.btnDelete);
        assertEquals(text(R.string.codnot_del_current_schedule), ShadowToast.getTextOfLatestToast());
        rowMenu(1, R.id.btnDelete);
        // Deleting a schedule that still has lessons is refused with the text of
        // R.string.schedule.
        assertEquals(text(R.string.schedule), ShadowToast.getTextOfLatestToast());
        assertEquals(2, lv.getAdapter().getCount());
        // The domain call refuses too and returns -80 for that schedule.
        assertEquals(-80, Schedule.delete(context, used));
    }

    @Test
    public void scheduleChosenAtStartDecidesLessonsAndStudyTimes() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String today = DateHelper.getPersianDate();
        // This session is logged under lesson 1 of the database's first schedule; later checks
        // expect it not to be shown once the second schedule is chosen.
        StudyTime.insert(context, today, "08:00", "09:00", 1, "", 1);
        Schedule second = new Schedule((int) Schedule.insert(context, "کنکور"), "کنکور");
        // Making the new schedule the session's schedule puts the physics lesson inserted next
        // under it, as the lesson list later confirms.
        Schedule.saveScheduleSession(context, second);
        Lesson physics = new Lesson();
        physics.setName("فیزیک");
        StudyTime.insert(context, today, "10:00", "12:30", (int) Lesson.insert(context, physics), "", 1);
        // Clearing the session makes the app open on the schedule selection screen, as the next
        // assertion checks.
        Schedule.resetScheduleSessionInfo(context);

        Activity select = AppRun.startApp();
        assertTrue(select instanceof SelectScheduleActivity);
        select.findViewById(R.id.btnLogin).performClick();
        ViewGroup content = select.findViewById(android.R.id.content);
        // Logging in with nothing chosen adds a message view as the content frame's last child.
        assertEquals(text(R.string.plz_select_schedule_time),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        ((Spinner) select.findViewById(R.id.spSchedule)).setSelection(2);
        select.findViewById(R.id.btnLogin).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        // The main activity is built from the intent that the login started, so it runs under the
        // chosen schedule.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.idle();
        assertEquals(second.getId(), Schedule.getScheduleId(context));

        AppRun.openFromDrawer(main, MainActivity.INDEX_LESSON);
        ListView lessons = AppRun.current(main).getView().findViewById(R.id.lv);
        // Only the second schedule's lesson is listed; the first schedule's lessons are left out.
        assertEquals(1, lessons.getAdapter().getCount());
        assertEquals("فیزیک", ((TextView) lessons.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        AppRun.openFromDrawer(main, MainActivity.INDEX_STUDY_TIME);
        View studyTimes = AppRun.current(main).getView();
        assertEquals(1, ((ListView) studyTimes.findViewById(R.id.lv)).getAdapter().getCount());
        // One session from 10:00 to 12:30, which is 150 minutes or 02:30; lesson 1's hour today is
        // not counted.
        assertEquals(text(R.string.totalTimeRead).replace("%1$s", "02:30"),
                ((TextView) studyTimes.findViewById(R.id.tvTotalTime)).getText().toString());
    }
}
