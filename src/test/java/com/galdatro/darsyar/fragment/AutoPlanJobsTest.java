/*
 * Drives the automatic planning screen of MainActivity: building a plan from free hours and chosen
 * lessons, showing a stored plan by week day, and deleting it. The first block of static helpers
 * finds fragments, taps views, reads and answers the latest alert dialog, picks popup menu items,
 * and reaches rows of list views. The tests use them against lessons and plans stored in the
 * database, from the seeds and from Plan.insert. The last test checks at model level that
 * compacting a plan never changes the plan itself.
 */
package com.galdatro.darsyar.fragment;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanLesson;
import com.galdatro.ui.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoPlanJobsTest {
    /**
     * The buttons run from Saturday to Friday, the same order as the week-day indexes 0 to 6 that
     * the plans use.
     */
    static final int[] DAY_BUTTONS = {R.id.btnSaturdayTime, R.id.btnSundayTime, R.id.btnMondayTime,
            R.id.btnTuesdayTime, R.id.btnWednesdayTime, R.id.btnThursdayTime, R.id.btnFridayTime};

    // ---- what the plan tests share: dialogs in the activity, list rows, popup menus ----

    static <T extends Fragment> T find(MainActivity a, Class<T> type) {
        // Keeps the last matching fragment in the manager's list and returns null when none
        // matches.
        T found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Every tap is followed by an idle so the work it posts has run before the test looks
        // again.
        AppRun.idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String alertMessage() {
        // Reads the standard message view of the latest dialog's window.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static void alertButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppRun.idle();
    }

    /** Taps the row's menu button, then the item of the androidx PopupMenu it shows. */
    static void popup(View row, int itemId) {
        tap(row, R.id.btnMenu);
        // Robolectric records the latest popup window on the application; its list of menu items
        // sits somewhere inside the content view.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(w.getContentView());
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (((MenuItem) ad.getItem(i)).getItemId() == itemId) {
                // The click gets a freshly made item view from the adapter, so it works whether or
                // not the list has laid out its rows.
                list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
                AppRun.idle();
                return;
            }
        }
        // An id that is not in the menu fails the test with this message.
        throw new AssertionError("no popup item " + itemId);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Searches depth first and returns the first ListView found; a view that is not a
        // ViewGroup has no children and ends the search with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The row the list shows for a packed position, scrolled into view. */
    static View row(ExpandableListView ex, long packed) {
        // The packed position is turned into a row index over the whole flat list. If that row is
        // off screen the list scrolls to it first.
        int flat = ex.getFlatListPosition(packed);
        if (flat < ex.getFirstVisiblePosition() || flat > ex.getLastVisiblePosition()) {
            ex.setSelection(flat);
            AppRun.idle();
        }
        // Child views only exist for visible rows, so the index is counted from the first visible
        // one; for example, flat row 12 with row 10 at the top is child 2.
        return ex.getChildAt(flat - ex.getFirstVisiblePosition());
    }

    static View group(ExpandableListView ex, int g) {
        return row(ex, ExpandableListView.getPackedPositionForGroup(g));
    }

    static View child(ExpandableListView ex, int g, int c) {
        return row(ex, ExpandableListView.getPackedPositionForChild(g, c));
    }

    static View listRow(MainActivity a, int position) {
        ListView lv = AppRun.current(a).getView().findViewById(R.id.lv);
        // Unlike row, this does not scroll, so the row asked for must already be visible.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static Lesson lesson(MainActivity a, String name) {
        for (Lesson l : Lesson.getLessons(a)) {
            if (name.equals(l.getName())) {
                return l;
            }
        }
        // A missing lesson name fails the test with that name.
        throw new AssertionError(name);
    }

    private static void setHours(MainActivity a, View week, int button, int hours) {
        // Tapping a day button opens a NumberPickerFragment. The picker's value is set directly
        // and then confirmed with its select button.
        tap(week, button);
        NumberPickerFragment np = find(a, NumberPickerFragment.class);
        ((NumberPickerView) np.getView().findViewById(R.id.npNumber)).setValue(hours);
        tap(np.getView(), R.id.btnSelect);
    }

    // ---- jobs ----

    @Test
    public void withNoLessonsThePromptLeadsToTheLessonsScreen() {
        MainActivity a = AppRun.startMain();
        Lesson.deleteAll(a);
        AppRun.openFromDrawer(a, MainActivity.INDEX_AUTOMATIC_PLANNING);
        // Tapping the add button while there are no lessons shows a prompt instead of the
        // free-hours screen.
        tap(AppRun.current(a).getView(), R.id.btnAdd);
        assertEquals(a.getString(R.string.there_are_not_lessons), alertMessage());
        assertNull(find(a, WeekFreeTimeFragment.class));
        // In this prompt the negative button leads to the lessons screen.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRun.current(a) instanceof LessonFragment);
    }

    @Test
    public void freeHoursAndChosenLessonsGiveASavedListedPlan() throws Exception {
        Lesson physics = new Lesson();
        physics.setName("فیزیک");
        physics.setCoefficient(2);
        physics.setDifficultypercent(3);
        Lesson.insert(RuntimeEnvironment.getApplication(), physics);
        MainActivity a = AppRun.startMain();
        AppRun.openFromDrawer(a, MainActivity.INDEX_AUTOMATIC_PLANNING);
        tap(AppRun.current(a).getView(), R.id.btnAdd);

        View week = find(a, WeekFreeTimeFragment.class).getView();
        // Friday starts at 5 hours, so all seven days are set to 0 before the empty case is tried.
        assertEquals(a.getString(R.string.x_hour, "5"), text(week, R.id.btnFridayTime));
        for (int b : DAY_BUTTONS) {
            setHours(a, week, b, 0);
        }
        tap(week, R.id.btnAccept);
        // Accepting a week with no free hours is refused with timeSelect, and the lesson picker
        // does not open.
        assertEquals(a.getString(R.string.timeSelect), ShadowToast.getTextOfLatestToast());
        assertNull(find(a, LessonMultiSelectorFragment.class));
        setHours(a, week, R.id.btnSaturdayTime, 3);
        setHours(a, week, R.id.btnMondayTime, 2);
        assertEquals(a.getString(R.string.x_hour, "3"), text(week, R.id.btnSaturdayTime));
        tap(week, R.id.btnAccept);
        assertNull(find(a, WeekFreeTimeFragment.class));

        View picker = find(a, LessonMultiSelectorFragment.class).getView();
        tap(picker, R.id.btnAccept);
        // Accepting with no lesson checked is refused with lessonSelect.
        assertEquals(a.getString(R.string.lessonSelect), ShadowToast.getTextOfLatestToast());
        ListView lessons = picker.findViewById(R.id.listview);
        List<String> chosen = Arrays.asList("ادبیات", "فیزیک");
        for (int i = 0; i < lessons.getChildCount(); i++) {
            android.widget.CheckBox box = lessons.getChildAt(i).findViewById(R.id.chkLesson);
            // Checks only the two names in chosen: one seeded lesson and the lesson inserted
            // above.
            if (chosen.contains(box.getText().toString())) {
                box.performClick();
            }
        }
        tap(picker, R.id.btnAccept);
        // Planning finishes asynchronously, so the test waits for the plan to be shown.
        AppRun.waitFor(() -> find(a, ShowPlanFragment.class) != null);

        // Saved: Saturday holds 3 hours and Monday 2, of the chosen lessons only.
        ArrayList<Plan> plans = Plan.getAll(a);
        assertEquals(1, plans.size());
        int[] hours = new int[7];
        for (int d = 0; d < 7; d++) {
            for (PlanLesson pl : plans.get(0).getPlanDays().get(d).getPlanLessons()) {
                assertTrue(pl.getLesson().getName(), chosen.contains(pl.getLesson().getName()));
                hours[d] += pl.getHoure();
            }
        }
        // Index 0 is Saturday with 3 hours and index 2 is Monday with 2, as set on the buttons;
        // all other days stay at 0.
        assertEquals("[3, 0, 2, 0, 0, 0, 0]", Arrays.toString(hours));

        // Shown: only the days with lessons, each lesson with its hours.
        ShowPlanFragment shown = find(a, ShowPlanFragment.class);
        ExpandableListView ex = shown.getView().findViewById(R.id.lvExp);
        // Days without lessons are left out of the list, so the seven-day plan shows only two
        // groups.
        assertEquals(2, ex.getExpandableListAdapter().getGroupCount());
        assertEquals("شنبه", text(group(ex, 0), R.id.group_title));
        assertEquals("دوشنبه", text(group(ex, 1), R.id.group_title));
        ex.expandGroup(1);
        AppRun.idle();
        PlanLesson first = plans.get(0).getPlanDays().get(2).getPlanLessons().get(0);
        // Each child row reads the lesson's hours, then the hour word, then the lesson name.
        assertEquals(first.getHoure() + " ساعت " + first.getLesson().getName(), text(child(ex, 1, 0), R.id.txtLessonName));
        shown.dismiss();
        AppRun.idle();

        // Listed: the new plan with its count of lessons.
        assertEquals(plans.get(0).getName(), text(listRow(a, 0), R.id.txtName));
        assertEquals(a.getString(R.string.x_lesson, plans.get(0).getLessonCount()), text(listRow(a, 0), R.id.txtDesc));
    }

    @Test
    public void aPlanIsShownByWeekDayWithRestsAndDeletedAfterConfirmation() throws Exception {
        MainActivity a = AppRun.startMain();
        Lesson lit = lesson(a, "ادبیات");
        Lesson math = lesson(a, "ریاضی");
        // Saturday has 3 free hours and Friday 1, so the four one-hour slots split as lit, lit,
        // math on Saturday and math on Friday.
        Plan p = new Plan(new Integer[]{3, 0, 0, 0, 0, 0, 1});
        p.setPlanLessons(new ArrayList<>(Arrays.asList(new PlanLesson(0, lit, 1), new PlanLesson(1, lit, 1),
                new PlanLesson(2, math, 1), new PlanLesson(3, math, 1))));
        // The plan is stored compacted, so Saturday's two lit slots become one lesson of 2 hours.
        Plan.insert(a, "برنامه هفته", p.getCompactPlanDays());
        AppRun.openFromDrawer(a, MainActivity.INDEX_AUTOMATIC_PLANNING);

        listRow(a, 0).performClick();
        AppRun.idle();
        ShowPlanFragment shown = find(a, ShowPlanFragment.class);
        ExpandableListView ex = shown.getView().findViewById(R.id.lvExp);
        assertEquals(2, ex.getExpandableListAdapter().getGroupCount());
        // Group 0 is Saturday and group 1 is Friday; the empty days between them are skipped.
        assertEquals("جمعه", text(group(ex, 1), R.id.group_title));
        ex.expandGroup(0);
        AppRun.idle();
        assertEquals(2, ex.getExpandableListAdapter().getChildrenCount(0));
        View lesson1 = child(ex, 0, 0);
        assertEquals("2 ساعت ادبیات", text(lesson1, R.id.txtLessonName));
        // A lesson followed by another on the same day shows a 20-minute rest.
        assertEquals(a.getString(R.string.x_minute_rest, 20), text(lesson1, R.id.txtRest));
        View lesson2 = child(ex, 0, 1);
        assertEquals("1 ساعت ریاضی", text(lesson2, R.id.txtLessonName));
        // The last lesson of a day shows no rest.
        assertEquals(View.GONE, lesson2.findViewById(R.id.txtRest).getVisibility());
        shown.dismiss();
        AppRun.idle();

        popup(listRow(a, 0), R.id.btnDelete);
        assertEquals(a.getString(R.string.confirm_delete_msg), alertMessage());
        // In this confirmation the positive button keeps the plan, so one plan is still stored.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Plan.getAll(a).size());
        popup(listRow(a, 0), R.id.btnDelete);
        // The negative button deletes the plan, shows delete_msg, and the list then shows its
        // no-data view.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Plan.getAll(a).size());
        assertEquals(View.VISIBLE, AppRun.current(a).getView().findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void aPlanWithoutLessonsOpensAsAnEmptyList() {
        MainActivity a = AppRun.startMain();
        // A plan whose days are all 0 has no lessons, and showing it gives an empty list rather
        // than an error.
        Plan.insert(a, "برنامه خالی", new Plan(new Integer[]{0, 0, 0, 0, 0, 0, 0}).getCompactPlanDays());
        AppRun.openFromDrawer(a, MainActivity.INDEX_AUTOMATIC_PLANNING);
        listRow(a, 0).performClick();
        AppRun.idle();
        ExpandableListView ex = find(a, ShowPlanFragment.class).getView().findViewById(R.id.lvExp);
        assertEquals(0, ex.getExpandableListAdapter().getGroupCount());
    }

    /** Compacting merges neighbouring slots of one lesson into a copy, for a new plan and a stored one alike. */
    @Test
    public void compactingMergesNeighbouringSlotsAndLeavesThePlanAsItIs() throws Exception {
        Lesson l = Lesson.getLessons(RuntimeEnvironment.getApplication()).get(0);
        Plan fresh = new Plan(new Integer[]{2});
        fresh.setPlanLessons(new ArrayList<>(Arrays.asList(new PlanLesson(0, l, 1), new PlanLesson(1, l, 1))));
        // The first call's result is thrown away. Calling again must still give 2 hours and not 4,
        // so compacting does not add onto the plan.
        fresh.getCompactPlanDays();
        assertEquals(2, fresh.getCompactPlanDays().get(0).getPlanLessons().get(0).getHoure());

        // The plan days are stored uncompacted, so the stored plan still holds two one-hour slots.
        Plan.insert(RuntimeEnvironment.getApplication(), "p", fresh.getPlanDays());
        Plan stored = Plan.getAll(RuntimeEnvironment.getApplication()).get(0);
        assertEquals(1, stored.getCompactPlanDays().get(0).getPlanLessons().size());
        // Even after the stored plan is compacted, its own days still hold the second slot with 1
        // hour.
        assertEquals(1, stored.getPlanDays().get(0).getPlanLessons().get(1).getHoure());
    }
}
