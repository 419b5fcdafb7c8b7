/*
 * Robolectric tests of the three report screens, all run over one fixed set of study sessions.
 * start launches the main activity, and seed writes seven sessions through StudyTime.insert at day
 * offsets from today, so every expected figure follows from those minutes and not from a calendar
 * date. Each test opens a report from the drawer and reads its list through rows or its labels
 * through text. The by-lesson test then drives the date filter with pickStartDate and pickLessons.
 * These click the filter's controls, run the main looper with AppRun.idle, and read the picker and
 * selector fragments back from the fragment manager.
 */
package com.galdatro.darsyar.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list reports (all, by week day, by lesson) on study times of several days and lessons. */
@RunWith(RobolectricTestRunner.class)
public class ReportListsTest {
    static final String LIT = "ادبیات", MATH = "ریاضی"; // the two lessons the database is seeded with (ids 1, 2)

    /** The Persian date offset days from today, as the date picker gives it. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DateHelper.getPersianDate(c.getTime());
    }

    /** Persian week-day name of the day offset days from today, from the Gregorian calendar. */
    static String weekDay(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so taking it modulo 7 sends
        // Saturday to index 0 and Sunday to 1, which matches this Saturday-first list; a Friday
        // (6) picks the last entry.
        return new String[]{"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"}[c.get(Calendar.DAY_OF_WEEK) % 7];
    }

    /**
     * Logs study times as StudyTimeFragment does. In the filter's default week (today-7..today): literature 90+30
     * today and 60 on day -3 (180), maths 150 today and 60 yesterday (210); outside it maths 180 on day -10 and
     * literature 120 on day -30.
     */
    static void seed() {
        // Arguments are day offset, start, end, lesson id and pages; the page counts enter no
        // expected figure below.
        log(0, "08:00", "09:30", 1, 5);
        log(0, "14:00", "14:30", 1, 3);
        log(0, "10:00", "12:30", 2, 10);
        log(-1, "09:00", "10:00", 2, 4);
        log(-3, "07:00", "08:00", 1, 2);
        // Day -10 lies before the default start of today-7, so these 180 minutes show only after
        // pickStartDate(-10).
        log(-10, "08:00", "11:00", 2, 6);
        log(-30, "06:00", "08:00", 1, 7);
    }

    private static void log(int offset, String start, String end, int lessonId, int pages) {
        // A result above zero is taken as a stored row; anything else stops the test at seeding
        // instead of surfacing later as a wrong total.
        assertTrue(StudyTime.insert(RuntimeEnvironment.getApplication(), day(offset), start, end, lessonId, "", pages) > 0);
    }

    static MainActivity start() {
        MainActivity activity = AppRun.startMain();
        // Seeding runs after the activity is up but before any report is opened from the drawer,
        // so each report reads all seven rows when it loads.
        seed();
        return activity;
    }

    /** The rows the list shows: first text view to second. */
    private static Map<String, String> rows(View root) {
        ListView lv = root.findViewById(R.id.lv);
        ListAdapter adapter = lv.getAdapter();
        // LinkedHashMap keeps the adapter's row order, so comparing toString() checks the order of
        // rows as well as their values.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built afresh from the adapter instead of read from the ListView's children,
            // so rows outside the visible area are counted too.
            View row = adapter.getView(i, null, lv);
            // By-lesson rows carry txtLesson and by-weekday rows carry txtWeekDay; the key comes
            // from whichever of the two the row's layout has.
            TextView name = row.findViewById(row.findViewById(R.id.txtLesson) != null ? R.id.txtLesson : R.id.txtWeekDay);
            rows.put(name.getText().toString(), ((TextView) row.findViewById(R.id.txtStudyTime)).getText().toString());
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    static DateFilterFragment filter(MainActivity activity) {
        return (DateFilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_date_filter);
    }

    /** Taps the start date and picks the day offset days from today on the picker's wheels. */
    static void pickStartDate(MainActivity activity, int offset) {
        filter(activity).getView().findViewById(R.id.txtStartDate).performClick();
        AppRun.idle();
        // The picker is looked up by its tag only after idle has let the click's fragment
        // transaction run.
        View picker = ((DateTimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER_FRAGMENT")).getView();
        int[] shown = DateHelper.dateStringToArrDate(filter(activity).getStartDate());
        int[] want = DateHelper.dateStringToArrDate(day(offset));
        NumberPickerView year = picker.findViewById(R.id.npYear);
        // The year wheel is moved by the year difference from the shown start date instead of
        // being set to the year itself, so this works whatever value the wheel gives its first
        // year; the month and day wheels take zero-based indexes, e.g. month 7 is index 6.
        year.setValue(year.getValue() + want[0] - shown[0]);
        ((NumberPickerView) picker.findViewById(R.id.npMounth)).setValue(want[1] - 1);
        ((NumberPickerView) picker.findViewById(R.id.npDay)).setValue(want[2] - 1);
        picker.findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
    }

    /** Taps the lesson filter, ticks the named lessons and accepts. */
    static void pickLessons(MainActivity activity, String... names) {
        filter(activity).getView().findViewById(R.id.btnLessonName).performClick();
        AppRun.idle();
        LessonMultiSelectorFragment selector = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LessonMultiSelectorFragment) selector = (LessonMultiSelectorFragment) f;
        }
        ListView list = selector.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.chkLesson);
            // A click toggles a checkbox, so each named lesson must start unticked for this to
            // select it; lessons not named are left as they are.
            if (java.util.Arrays.asList(names).contains(box.getText().toString())) box.performClick();
        }
        selector.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
    }

    @Test
    public void reportAllSumsAveragesAndComparesToday() {
        MainActivity activity = start();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_REPORT_ALL);
        View root = AppRun.current(activity).getView();
        // The texts are asserted only once the all-time progress bar is GONE.
        AppRun.waitFor(() -> root.findViewById(R.id.progressBarAllTime).getVisibility() == View.GONE);
        // 690 minutes in all since day -30 (31 days: 22 a day); today 270, yesterday 60; nothing a week ago
        assertEquals("مجموع خوندنت ۱۱ ساعت و ۳۰ دقیقه.", text(root, R.id.txtSumOfAllStudyTime));
        assertEquals("میانگین هر روزت ۲۲ دقیقه.", text(root, R.id.txtAvgAllStudyTime));
        assertEquals("امروز ۴ ساعت و ۳۰ دقیقه خوندی.", text(root, R.id.txtTodayStudyTime));
        // 270 minutes today minus the 22-minute average is 248 minutes, shown as 4 hours 8
        // minutes.
        assertEquals("امروز از میانگین هر روزت ۴ ساعت و ۸ دقیقه بیشتر خوندی.", text(root, R.id.txtCompTodayWithAvgAllStudyTime));
        // 270 today minus 60 yesterday gives 210 minutes, or 3 hours 30.
        assertEquals("امروز از دیروز۳ ساعت و ۳۰ دقیقه بیشتر خوندی.", text(root, R.id.txtCompTodayWithYesterdayStudyTime));
        assertEquals("هفته پیش، " + weekDay(0) + " درس نخونده بودی.", text(root, R.id.txtCompTodayWithLastWeekStudyTime));
        // Today's 270 minutes is the largest single-day total, so the record equals today.
        assertEquals("رکورد کل ۴ ساعت و ۳۰ دقیقه.", text(root, R.id.txtRecordStudyTime));
        assertEquals("امروز به اندازه رکورد کل خوندی.", text(root, R.id.txtCompTodayWithRecordStudyTime));
    }

    @Test
    public void byWeekDayListsEachDaysMinutesOfTheWeek() {
        MainActivity activity = start();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_REPORT_BY_WEEKDAY);
        View root = AppRun.current(activity).getView();
        Map<String, String> rows = rows(root);
        // Only days 0, -1 and -3 fall in the default week; day 0 sums 90+30+150 = 270 and the
        // other two days have 60 each.
        assertEquals(3, rows.size());
        assertEquals("۴ ساعت و ۳۰ دقیقه", rows.get(weekDay(0)));
        assertEquals("۱ ساعت", rows.get(weekDay(-1)));
        assertEquals("۱ ساعت", rows.get(weekDay(-3)));
        // 270+60+60 = 390 minutes, shown as 06:30 in hours:minutes digits, unlike the worded rows.
        assertEquals("مجموع مطالعه: 06:30", text(root, R.id.tvTotalTime));
    }

    @Test
    public void byLessonListsEachLessonsMinutesAndFollowsTheFilters() {
        MainActivity activity = start();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_REPORT_BY_LESSON);
        View root = AppRun.current(activity).getView();
        // In the default week maths has 150+60 = 210 and literature 90+30+60 = 180, and maths is
        // listed first.
        assertEquals("{" + MATH + "=۳ ساعت و ۳۰ دقیقه, " + LIT + "=۳ ساعت}", rows(root).toString());
        assertEquals("مجموع مطالعه: 06:30", text(root, R.id.tvTotalTime));

        pickStartDate(activity, -10); // maths' 180 minutes of day -10 come in
        assertEquals("{" + MATH + "=۶ ساعت و ۳۰ دقیقه, " + LIT + "=۳ ساعت}", rows(root).toString());
        // 390 plus maths' 180 minutes of day -10 gives 570, or 09:30; literature's day -30 is
        // still outside the range.
        assertEquals("مجموع مطالعه: 09:30", text(root, R.id.tvTotalTime));

        pickLessons(activity, LIT);
        // With only literature ticked, maths drops out and the total follows the lesson filter:
        // 180 minutes is 03:00.
        assertEquals("{" + LIT + "=۳ ساعت}", rows(root).toString());
        assertEquals("مجموع مطالعه: 03:00", text(root, R.id.tvTotalTime));
        // The no-data panel must stay hidden while rows remain.
        assertFalse(root.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withNothingLoggedTheReportsSayNothingWasRead() {
        // Nothing is seeded here, so the database holds its lessons but no study time.
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_REPORT_BY_LESSON);
        View root = AppRun.current(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.noData).getVisibility());
        assertEquals(activity.getString(R.string.still_have_not_read_any_lesson), text(root, R.id.txtNoData));
        assertEquals("مجموع مطالعه: 00:00", text(root, R.id.tvTotalTime));
    }
}
