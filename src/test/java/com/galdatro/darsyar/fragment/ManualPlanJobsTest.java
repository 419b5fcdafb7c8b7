/*
 * Robolectric tests of the manual planning screens: the plan list, the plan editor with its seven
 * expandable days, and the dialog that adds or edits one slot of a day. Plans are either built
 * through the UI or inserted directly with storedPlan. The tests then click through list popups,
 * slot dialogs and confirmation alerts. They check both the widgets and what ManualPlan.getAll
 * reads back from storage. View lookups and clicks come from helpers shared with AutoPlanJobsTest,
 * and pick fills the date-time picker that both the editor and the slot dialog open.
 */
package com.galdatro.darsyar.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.ManualPlanDay;
import com.galdatro.darsyar.domain.ManualPlanLesson;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.alertButton;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.alertMessage;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.child;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.find;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.group;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.lesson;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.listRow;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.popup;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.tap;
import static com.galdatro.darsyar.fragment.AutoPlanJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManualPlanJobsTest {

    /**
     * Opens the date-time picker behind the button, sets its wheels by position, then taps select.
     * Two values mean hour and minute; any other count is read as year, month and day, so a single
     * value throws on the missing index. Positions are not the dates themselves: 16, 11, 28 gives
     * 1410/12/29 and 0, 0, 0 gives 1394/01/01, so the year wheel starts at 1394 and the month and
     * day wheels count from zero.
     */
    private static void pick(MainActivity a, View button, int... wheels) {
        button.performClick();
        AppRun.idle();
        View v = find(a, DateTimePickerFragment.class).getView();
        int[] ids = wheels.length == 2 ? new int[]{R.id.npHour, R.id.npMin} : new int[]{R.id.npYear, R.id.npMounth, R.id.npDay};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPickerView) v.findViewById(ids[i])).setValue(wheels[i]);
        }
        tap(v, R.id.btnSelect);
    }

    private static void save(View plan) {
        tap(plan, R.id.btnSave);
    }

    /** A stored plan: Saturday holds a 60-minute study of literature and a 30-minute one of mathematics. */
    private static void storedPlan(MainActivity a) {
        // Only Saturday and Sunday are given and Sunday has no slots, so Saturday's two slots are
        // the ones the edit and show tests work on.
        ArrayList<ManualPlanDay> days = new ArrayList<>();
        days.add(new ManualPlanDay("شنبه", new ArrayList<>(Arrays.asList(
                new ManualPlanLesson(0, lesson(a, "ادبیات"), 60, "فصل ۱"),
                new ManualPlanLesson(0, lesson(a, "ریاضی"), 30, "")))));
        days.add(new ManualPlanDay("یکشنبه", new ArrayList<>()));
        // Stored directly, without the editor, with the start date 1403/01/01 and end date
        // 1403/02/01 that the later tests read back.
        ManualPlan.insert(a, "برنامه امتحان", "1403/01/01", "1403/02/01", days);
    }

    /**
     * The editor's list of days, one group per day of the week.
     */
    private static ExpandableListView days(View plan) {
        return plan.findViewById(R.id.lvExp);
    }

    @Test
    public void withNoLessonsThePromptLeadsToTheLessonsScreen() {
        MainActivity a = AppRun.startMain();
        // With every lesson deleted, adding a plan has no lesson to offer.
        Lesson.deleteAll(a);
        AppRun.openFromDrawer(a, MainActivity.INDEX_MANUAL_PLANNING);
        tap(AppRun.current(a).getView(), R.id.btnAdd);
        assertEquals(a.getString(R.string.there_are_not_lessons), alertMessage());
        assertNull(find(a, ShowManualPlanFragment.class));
        // The negative button is the one that leads to the lessons screen; the plan editor was
        // never opened.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRun.current(a) instanceof LessonFragment);
    }

    @Test
    public void aNewPlanGetsLessonAndRestSlotsAndIsSavedWithItsNameAndDates() throws Exception {
        MainActivity a = AppRun.startMain();
        AppRun.openFromDrawer(a, MainActivity.INDEX_MANUAL_PLANNING);
        tap(AppRun.current(a).getView(), R.id.btnAdd);
        View plan = find(a, ShowManualPlanFragment.class).getView();
        ExpandableListView ex = days(plan);
        // A new plan gets all seven days, with Saturday as group 0 and Friday as group 6.
        assertEquals(7, ex.getExpandableListAdapter().getGroupCount());
        assertEquals("جمعه", text(group(ex, 6), R.id.group_title));

        // Saturday: the first lesson, for an hour and a half, with a note.
        tap(group(ex, 0), R.id.btnAdd);
        View slot = find(a, ManualPlanningDialogFragment.class).getView();
        // The slot dialog opens on the first lesson, literature.
        assertEquals("ادبیات", text(slot, R.id.txtLessonName));
        // Hour 1 and minute 30 are shown as an hour and thirty minutes and stored as 90 minutes.
        pick(a, slot.findViewById(R.id.btnTime), 1, 30);
        ((EditText) slot.findViewById(R.id.txtDescription)).setText("فصل ۲");
        tap(slot, R.id.btnSave);
        assertEquals("۱ ساعت و ۳۰ دقیقه ادبیات", text(child(ex, 0, 0), R.id.txtLessonName));
        assertEquals("فصل ۲", text(child(ex, 0, 0), R.id.tvDesc));

        // Sunday: an hour's rest.
        tap(group(ex, 1), R.id.btnAdd);
        slot = find(a, ManualPlanningDialogFragment.class).getView();
        tap(slot, R.id.btnRest);
        // Choosing rest hides the study fields but keeps their space, hence INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, slot.findViewById(R.id.flStudy).getVisibility());
        // The rest slot is saved without its time being set, so the one hour it shows, stored as
        // 60 minutes, is the dialog's default.
        tap(slot, R.id.btnSave);
        View rest = child(ex, 1, 0);
        assertEquals(a.getString(R.string.x_minute_rest2, "۱ ساعت"), text(rest, R.id.txtRest));
        // Rest rows show the rest text and drop the lesson name.
        assertEquals(View.GONE, rest.findViewById(R.id.txtLessonName).getVisibility());

        // The refusals: no name, equal dates, a start after the end.
        save(plan);
        assertEquals(a.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        ((EditText) plan.findViewById(R.id.txtTitle)).setText("برنامه من");
        // A new plan's start and end dates begin equal, so the second check refuses it; the end
        // date is today, as the saved plan shows later.
        save(plan);
        assertEquals(a.getString(R.string.sdate_equal_edate_msg), ShadowToast.getTextOfLatestToast());
        // Moving the start to 1410/12/29, after today's end date, reaches the third check,
        // input_date_wrong_msg.
        pick(a, plan.findViewById(R.id.btnSDate), 16, 11, 28);
        assertEquals(a.getString(R.string.lblSDate_x, "1410/12/29"), text(plan, R.id.btnSDate));
        save(plan);
        assertEquals(a.getString(R.string.input_date_wrong_msg), ShadowToast.getTextOfLatestToast());
        // None of the refused saves wrote a plan.
        assertEquals(0, ManualPlan.getAll(a).size());

        // Wheel positions 0, 0, 0 give 1394/01/01, a start before today, so this save goes through
        // and closes the editor.
        pick(a, plan.findViewById(R.id.btnSDate), 0, 0, 0);
        save(plan);
        assertNull(find(a, ShowManualPlanFragment.class));
        ManualPlan saved = ManualPlan.getAll(a).get(0);
        assertEquals("برنامه من", saved.getName());
        assertEquals("1394/01/01", saved.getsDate());
        assertEquals(DateHelper.getPersianDate(), saved.geteDate());
        ManualPlanLesson study = saved.getManualPlanDays().get(0).getManualPlanLessons().get(0);
        assertEquals("ادبیات", study.getLesson().getName());
        assertEquals(90, study.getMinutes());
        assertEquals("فصل ۲", study.getDescription());
        ManualPlanLesson pause = saved.getManualPlanDays().get(1).getManualPlanLessons().get(0);
        // A rest slot is stored as a lesson with no name that holds only its minutes.
        assertNull(pause.getLesson().getName());
        assertEquals(60, pause.getMinutes());
        assertEquals("برنامه من", text(listRow(a, 0), R.id.txtName));
        // The list row shows the name and both dates, formatted by lblDate_xy.
        assertEquals(a.getString(R.string.lblDate_xy, "1394/01/01", DateHelper.getPersianDate()), text(listRow(a, 0), R.id.txtDesc));
    }

    @Test
    public void editingAPlanChangesAndDeletesItsSlotsAndKeepsItsRow() throws Exception {
        MainActivity a = AppRun.startMain();
        storedPlan(a);
        AppRun.openFromDrawer(a, MainActivity.INDEX_MANUAL_PLANNING);
        popup(listRow(a, 0), R.id.btnEdit);
        View plan = find(a, ShowManualPlanFragment.class).getView();
        assertEquals("برنامه امتحان", text(plan, R.id.txtTitle));
        // Opened for editing, the editor keeps its save button.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btnSave).getVisibility());
        ExpandableListView ex = days(plan);
        // Children are laid out only once the day is expanded and the main looper has run, so
        // child can reach them.
        ex.expandGroup(0);
        AppRun.idle();

        // The first slot, edited into a rest: the dialog opens on its lesson, time and note.
        popup(child(ex, 0, 0), R.id.btnEdit);
        View slot = find(a, ManualPlanningDialogFragment.class).getView();
        // Editing opens the dialog on the slot's own values: study, literature, 60 minutes shown
        // as one hour, and its note.
        assertTrue(((android.widget.RadioButton) slot.findViewById(R.id.btnStudy)).isChecked());
        assertEquals("ادبیات", text(slot, R.id.txtLessonName));
        assertEquals("۱ ساعت", text(slot, R.id.txtTime));
        assertEquals("فصل ۱", text(slot, R.id.txtDescription));
        tap(slot, R.id.btnRest);
        tap(slot, R.id.btnSave);
        // Turned into a rest, the slot keeps its 60 minutes.
        assertEquals(a.getString(R.string.x_minute_rest2, "۱ ساعت"), text(child(ex, 0, 0), R.id.txtRest));

        // The second slot, deleted after confirmation.
        popup(child(ex, 0, 1), R.id.btnDelete);
        assertEquals(a.getString(R.string.confirm_delete_msg), alertMessage());
        // In these alerts the negative button confirms the deletion; the positive one cancels, as
        // the read-only test checks.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        // Deleting leaves Saturday with one slot, the rest made above.
        assertEquals(1, ex.getExpandableListAdapter().getChildrenCount(0));
        // The edited day was reopened once; another day now opens as usual.
        assertTrue(ex.isGroupExpanded(0));
        ex.expandGroup(1);
        AppRun.idle();
        assertTrue(ex.isGroupExpanded(1));

        ((EditText) plan.findViewById(R.id.txtTitle)).setText("برنامه نو");
        save(plan);
        // Saving an edited plan replaces the stored one rather than adding a second, and keeps the
        // start date it was opened with.
        ArrayList<ManualPlan> plans = ManualPlan.getAll(a);
        assertEquals(1, plans.size());
        assertEquals("برنامه نو", plans.get(0).getName());
        assertEquals("1403/01/01", plans.get(0).getsDate());
        ArrayList<ManualPlanLesson> saturday = plans.get(0).getManualPlanDays().get(0).getManualPlanLessons();
        assertEquals(1, saturday.size());
        // The one stored Saturday slot is the rest, with no lesson name.
        assertNull(saturday.get(0).getLesson().getName());
        assertEquals("برنامه نو", text(listRow(a, 0), R.id.txtName));
    }

    @Test
    public void aPlanIsShownReadOnlyAndDeletedAfterConfirmation() throws Exception {
        MainActivity a = AppRun.startMain();
        storedPlan(a);
        AppRun.openFromDrawer(a, MainActivity.INDEX_MANUAL_PLANNING);
        popup(listRow(a, 0), R.id.btnShow);
        ShowManualPlanFragment shown = find(a, ShowManualPlanFragment.class);
        View plan = shown.getView();
        // When a plan is shown rather than edited, the editor hides save.
        assertEquals(View.GONE, plan.findViewById(R.id.btnSave).getVisibility());
        // In this mode the start button shows its label, a newline, then the stored date.
        assertEquals(a.getString(R.string.lblSDate) + "\n1403/01/01", text(plan, R.id.btnSDate));
        ExpandableListView ex = days(plan);
        // Days in read-only mode offer no add button.
        assertEquals(View.GONE, group(ex, 0).findViewById(R.id.btnAdd).getVisibility());
        ex.expandGroup(0);
        AppRun.idle();
        // Saturday's second slot is the 30 minutes of mathematics from storedPlan.
        View row = child(ex, 0, 1);
        assertEquals("۳۰ دقیقه ریاضی", text(row, R.id.txtLessonName));
        assertEquals(View.GONE, row.findViewById(R.id.btnMenu).getVisibility());
        // Its menu is hidden, and so is the note line; this slot's note is empty.
        assertEquals(View.GONE, row.findViewById(R.id.tvDesc).getVisibility());
        tap(plan, R.id.imgBack);
        assertNull(find(a, ShowManualPlanFragment.class));

        popup(listRow(a, 0), R.id.btnDelete);
        assertEquals(a.getString(R.string.confirm_delete_msg), alertMessage());
        // The positive button cancels, so the plan is still stored.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ManualPlan.getAll(a).size());
        popup(listRow(a, 0), R.id.btnDelete);
        // The negative button deletes; the toast confirms it, and the empty list then shows
        // noData.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ManualPlan.getAll(a).size());
        assertEquals(View.VISIBLE, AppRun.current(a).getView().findViewById(R.id.noData).getVisibility());
    }
}
