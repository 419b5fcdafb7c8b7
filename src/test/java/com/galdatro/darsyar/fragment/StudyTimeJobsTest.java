/*
 * Robolectric tests of the study-time screen: adding, editing and deleting a session, the prompt
 * shown when there are no lessons, and the refusals on saving. Helpers click a view and let the
 * main looper run, find a showing fragment of a given class, and drive the date-time picker by
 * setting its wheels and tapping select. Each test starts the main activity and opens the screen
 * from the drawer. It then works the input panel and checks the toasts, the stored rows from
 * StudyTime.getAll, and what the list and the total label show.
 */
package com.galdatro.darsyar.fragment;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudyTimeJobsTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppRun.idle();
    }

    /** The open date-time picker's view. */
    static View picker(MainActivity a) {
        return shown(a, DateTimePickerFragment.class).getView();
    }

    /** The dialog of the given class that is showing, or null. */
    static <T extends Fragment> T shown(MainActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // isAdded skips fragments of that class that the manager still lists but that are not
            // added; the first match is returned.
            if (c.isInstance(f) && f.isAdded()) {
                return c.cast(f);
            }
        }
        return null;
    }

    /** Opens the picker with the button, turns its wheels to the given indexes and taps select. */
    static void pick(MainActivity a, View root, int button, int[] wheels, int... values) {
        // The picker opens from the button's click and can be found only after idle has run inside
        // click.
        click(root, button);
        View p = picker(a);
        // wheels[i] gets values[i], so values needs at least as many entries as wheels; the time
        // wheels take plain values, e.g. 9 and 15 for 09:15.
        for (int i = 0; i < wheels.length; i++) {
            ((NumberPicker) p.findViewById(wheels[i])).setValue(values[i]);
        }
        click(p, R.id.btnSelect);
    }

    /**
     * Hour wheel first, then minute wheel, in the order pick pairs them with its values.
     */
    static final int[] TIME = {R.id.npHour, R.id.npMin};

    /** A finger's tap at the view's left end, reaching whatever lies on top there (the + button sits at the left). */
    static void tapLeftEnd(MainActivity a, View v) {
        // Layout has to settle first so that getLocationInWindow and getHeight give real
        // positions.
        AppRun.settle(a);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap point is 8 pixels in from the view's left edge, halfway down its height.
        float x = at[0] + 8, y = at[1] + v.getHeight() / 2f;
        // Sent through the decor view, the touch goes to whichever view hit-testing finds at that
        // point, not necessarily to v.
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, make one tap.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    static StudyTimeFragment open(MainActivity a) {
        AppRun.openFromDrawer(a, MainActivity.INDEX_STUDY_TIME);
        return (StudyTimeFragment) AppRun.current(a);
    }

    @Test
    public void addEditAndDeleteASession() {
        MainActivity a = AppRun.startMain();
        // a new database holds two lessons: ادبیات and ریاضی
        int math = Lesson.getLessons(a).get(1).getId();
        View root = open(a).getView();
        View input = root.findViewById(R.id.vgInput);
        assertEquals(View.VISIBLE, root.findViewById(R.id.noData).getVisibility());
        assertEquals("مجموع مطالعه: 00:00", text(root, R.id.tvTotalTime));

        click(root, R.id.btnAdd);
        assertEquals(View.VISIBLE, input.getVisibility());
        // The panel opens with the first lesson already chosen.
        assertEquals("ادبیات", text(input, R.id.txtLessonName));
        click(input, R.id.btnLessonName);
        ListView lv = shown(a, LessonSelectorFragment.class).getView().findViewById(R.id.lv);
        // Clicking row 1 of the selector picks the second lesson.
        lv.getAdapter().getView(1, null, lv).performClick();
        AppRun.idle();
        assertEquals("ریاضی", text(input, R.id.txtLessonName));

        String today = DateHelper.getPersianDate();
        click(input, R.id.btnDate);
        // Selecting without turning the wheels keeps today's date.
        click(picker(a), R.id.btnSelect);
        assertEquals(today, text(input, R.id.txtDate));
        pick(a, input, R.id.btnStartTime, TIME, 9, 15);
        pick(a, input, R.id.btnEndTime, TIME, 10, 45);
        assertEquals("09:15", text(input, R.id.txtStartTime));
        assertEquals("10:45", text(input, R.id.txtEndTime));
        ((TextView) input.findViewById(R.id.txtDescription)).setText("فصل ۲");
        // Saving through a touch instead of performClick checks that a tap at the button's left
        // end reaches it.
        tapLeftEnd(a, input.findViewById(R.id.btnSave));
        assertEquals(a.getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());

        ArrayList<StudyTime> rows = StudyTime.getAll(a);
        assertEquals(1, rows.size());
        // Times are stored as minutes from midnight: 9*60+15 = 555 and 10*60+45 = 645.
        assertEquals(555, rows.get(0).getStartTime());
        assertEquals(645, rows.get(0).getEndTime());
        assertEquals(math, rows.get(0).getIdLesson());
        assertEquals("فصل ۲", rows.get(0).getDescription());
        assertEquals(today, rows.get(0).getDateString());
        ListView list = root.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ریاضی", text(row, R.id.txtLessson));
        // 645-555 = 90 minutes, shown as 01:30.
        assertEquals("مدت: 01:30", text(row, R.id.txtStudyTime));
        assertEquals("مجموع مطالعه: 01:30", text(root, R.id.tvTotalTime));
        assertEquals(View.GONE, root.findViewById(R.id.noData).getVisibility());

        // edit from the row's menu: the panel comes back filled in, and saving updates the row
        row.findViewById(R.id.btnMenu).performClick();
        AppRun.clickPopupItem(R.id.btnEdit);
        assertEquals("09:15", text(input, R.id.txtStartTime));
        assertEquals("فصل ۲", text(input, R.id.txtDescription));
        pick(a, input, R.id.btnEndTime, TIME, 11, 0);
        click(input, R.id.btnSave);
        rows = StudyTime.getAll(a);
        assertEquals(1, rows.size());
        // 11:00 is 660 minutes, and 660-555 = 105 gives the total of 01:45.
        assertEquals(660, rows.get(0).getEndTime());
        assertEquals("مجموع مطالعه: 01:45", text(root, R.id.tvTotalTime));

        // delete from the row's menu, after the confirmation
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnMenu).performClick();
        AppRun.clickPopupItem(R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(a.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StudyTime.getAll(a).size());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void withoutLessonsAddOffersTheLessonScreen() {
        MainActivity a = AppRun.startMain();
        // With no lessons, Add shows a dialog instead of opening the input panel.
        Lesson.deleteAll(a);
        View root = open(a).getView();
        click(root, R.id.btnAdd);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.there_are_not_lessons), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(root.findViewById(R.id.vgInput).getVisibility() != View.VISIBLE);
        // The dialog's negative button switches to the lesson screen.
        d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(AppRun.current(a) instanceof LessonFragment);
    }

    @Test
    public void refusalsShowTheirMessagesAndSaveNothing() {
        MainActivity a = AppRun.startMain();
        String today = DateHelper.getPersianDate();
        // 23 hours, or 1380 minutes, are already logged today for the first lesson.
        StudyTime.insert(a, today, "00:00", "23:00", Lesson.getLessons(a).get(0).getId(), "", 0);
        View root = open(a).getView();
        View input = root.findViewById(R.id.vgInput);
        click(root, R.id.btnAdd);

        // The panel's start and end times begin equal, so saving straight away is refused.
        click(input, R.id.btnSave);
        assertEquals(a.getString(R.string.stime_equal_etime_msg), ShadowToast.getTextOfLatestToast());
        pick(a, input, R.id.btnStartTime, TIME, 10, 0);
        // An end before the start gives input_time_wrong_msg.
        pick(a, input, R.id.btnEndTime, TIME, 9, 0);
        click(input, R.id.btnSave);
        assertEquals(a.getString(R.string.input_time_wrong_msg), ShadowToast.getTextOfLatestToast());
        // 23 hours already on this day: 90 more minutes overflow it
        pick(a, input, R.id.btnStartTime, TIME, 22, 0);
        // 1380 + 90 = 1470, which is more than the 1440 minutes of a day.
        pick(a, input, R.id.btnEndTime, TIME, 23, 30);
        click(input, R.id.btnSave);
        assertEquals(a.getString(R.string.overflow_day_time), ShadowToast.getTextOfLatestToast());
        // the day wheel offers 31 days in every month: the 31st of Mehr (month 7) is no date
        pick(a, input, R.id.btnDate, new int[]{R.id.npMounth, R.id.npDay}, 6, 30);
        // Month index 6 and day index 30 give 07/31.
        assertTrue(text(input, R.id.txtDate).endsWith("/07/31"));
        click(input, R.id.btnSave);
        assertEquals(a.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        // After the four refusals, only the seeded session is stored.
        assertEquals(1, StudyTime.getAll(a).size());
    }
}
