/*
 * Robolectric tests of the chart reports, each shown directly on an activity from
 * ReportListsTest.start and read back from the chart's data sets. slices, bars and lines turn pie,
 * bar and line data into ordered maps from label to value, and map builds the expected maps from
 * key-value pairs. Some tests then change the lesson or date filter through ReportListsTest
 * helpers and read the same chart object again, so the chart must redraw in place. The last test
 * starts a bare main activity to check the account gate.
 */
package com.galdatro.darsyar.fragment;

import android.view.View;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.LoginActivity;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.infrastructure.date.PersianCalendar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.galdatro.darsyar.fragment.ReportListsTest.LIT;
import static com.galdatro.darsyar.fragment.ReportListsTest.MATH;
import static com.galdatro.darsyar.fragment.ReportListsTest.day;
import static com.galdatro.darsyar.fragment.ReportListsTest.weekDay;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chart reports, opened from behind the account check, on the study times ReportListsTest.seed logs
 * (default filter week: today literature 120, maths 150; yesterday maths 60; day -3 literature 60).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportChartsTest {
    /**
     * Set by the first chart call and then reused by the filter helpers, so chart must run before
     * pickLessons or pickStartDate.
     */
    private MainActivity activity;

    private <T extends View> T chart(VTFragment report) {
        activity = activity == null ? ReportListsTest.start() : activity;
        // findViewById is generic, so the chart type is whatever the caller assigns the result to.
        return AppRun.show(activity, report).getView().findViewById(R.id.chart1);
    }

    /** Slice label to percent, in the chart's order. */
    private static Map<String, Float> slices(PieChart chart) {
        // Reads only the first data set, which holds every slice of the pie.
        PieDataSet set = chart.getData().getDataSetByIndex(0);
        Map<String, Float> m = new LinkedHashMap<>();
        // Map equality ignores order, so a test that cares about slice order compares the keySet
        // arrays separately.
        for (int i = 0; i < set.getEntryCount(); i++) m.put(set.getEntryForIndex(i).getLabel(), set.getEntryForIndex(i).getValue());
        return m;
    }

    /** Bar label to height (hours), in the chart's order (x = 1, 2, ...). */
    private static Map<String, Float> bars(BarChart chart) {
        Map<String, Float> m = new LinkedHashMap<>();
        for (IBarDataSet set : chart.getData().getDataSets()) {
            // Each bar has its own data set with one entry, and that entry's x must equal the
            // bar's position, starting at 1.
            assertEquals(m.size() + 1, set.getEntryForIndex(0).getX(), 0f);
            m.put(set.getLabel(), set.getEntryForIndex(0).getY());
        }
        return m;
    }

    /** Lesson to its 31 daily values, day -30 first and today last; the x labels must end on today. */
    private static Map<String, String> lines(LineChart chart) {
        PersianCalendar today = new PersianCalendar();
        // Index 30 must be labelled with today's day and month name, so entry i stands for 30 − i
        // days ago.
        assertEquals(today.day + " " + today.strMonth, chart.getXAxis().getValueFormatter().getFormattedValue(30, chart.getXAxis()));
        Map<String, String> m = new LinkedHashMap<>();
        for (LineDataSet set : chart.getData().getDataSets()) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                // Zero days are skipped and values are cut to integers, giving strings such as
                // "0:7 27:2 30:8".
                if (y != 0) s.append(" ").append(i).append(":").append((int) y);
            }
            // Each lesson has 31 entries, indices 0 to 30.
            assertEquals(31, set.getEntryCount());
            m.put(set.getLabel(), s.toString().trim());
        }
        return m;
    }

    private static Map<String, Float> map(Object... kv) {
        Map<String, Float> m = new LinkedHashMap<>();
        // Reads the arguments two at a time; numbers of any type become floats, so int and float
        // expectations both compare.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], ((Number) kv[i + 1]).floatValue());
        return m;
    }

    @Test
    public void weekDayPieSharesEachDaysMinutes() {
        // 270, 60 and 60 of 390 minutes, in week-day order
        Map<String, Float> s = slices(chart(new ReportByWeekDayPieChartFragment()));
        // 270 of 390 minutes is 69.23 percent, and 60 of 390 is 15.38.
        assertEquals(map(weekDay(0), 69.23f, weekDay(-1), 15.38f, weekDay(-3), 15.38f), s);
    }

    @Test
    public void weekDayBarsShowWholeHoursPerDay() {
        // 270 minutes is 4.5 hours, shown as 4, because the bars keep whole hours.
        assertEquals(map(weekDay(0), 4, weekDay(-1), 1, weekDay(-3), 1), new LinkedHashMap<>(bars(chart(new ReportByWeekDayBarChartFragment()))));
    }

    @Test
    public void lessonPieSharesEachLessonsMinutesLargestFirst() {
        PieChart chart = chart(new ReportByLessonPieChartFragment());
        // Maths, with 210 minutes, comes before literature, with 180.
        assertArrayEquals(new Object[]{MATH, LIT}, slices(chart).keySet().toArray());
        // 210 and 180 of 390 minutes give 53.85 and 46.15 percent.
        assertEquals(map(MATH, 53.85f, LIT, 46.15f), slices(chart));
        ReportListsTest.pickLessons(activity, LIT);
        // Filtered to literature alone, it takes the whole pie.
        assertEquals(map(LIT, 100f), slices(chart));
    }

    @Test
    public void lessonBarsShowHoursAndFollowTheDateFilter() {
        BarChart chart = chart(new ReportByLessonBarChartFragment());
        assertEquals(map(MATH, 3, LIT, 3), bars(chart)); // 210 and 180 minutes
        ReportListsTest.pickStartDate(activity, -10); // maths' 180 minutes of day -10 come in
        // 210 + 180 = 390 minutes, which is 6 hours, so maths doubles.
        assertEquals(map(MATH, 6, LIT, 3), bars(chart));
    }

    @Test
    public void monthBarsSumEachMonthNewestFirst() {
        Map<String, Integer> minutes = new LinkedHashMap<>();
        int[][] days = {{0, 270}, {-1, 60}, {-3, 60}};
        for (int[] d : days) {
            int[] ymd = DateHelper.dateStringToArrDate(day(d[0]));
            // Minutes of days in the same month are summed under the month name and year.
            minutes.merge(DateHelper.getMonthString(ymd[1]) + " " + ymd[0], d[1], Integer::sum);
        }
        Map<String, Float> want = new LinkedHashMap<>();
        // Integer division keeps whole hours; for example, 390 minutes in one month gives 6.
        minutes.forEach((k, v) -> want.put(k, (float) (v / 60)));
        assertEquals(want, bars(chart(new ReportByMonthBarChartFragment())));
    }

    @Test
    public void pageLinesAddEachDaysPagesPerLessonOverTheLast31Days() {
        LineChart chart = chart(new ReportLessonByPageLineChartFragment());
        Map<String, String> l = lines(chart);
        assertEquals("0:7 27:2 30:8", l.get(LIT)); // day -30: 7; day -3: 2; today 5 + 3
        // For maths, index 20 is day -10 with 6 pages, index 29 is yesterday with 4, and index 30
        // is today with 10.
        assertEquals("20:6 29:4 30:10", l.get(MATH));
        ReportListsTest.pickLessons(activity, MATH);
        // Filtered to maths, only its line is left.
        assertEquals("{" + MATH + "=20:6 29:4 30:10}", lines(chart).toString());
    }

    @Test
    public void timeLinesAddEachDaysHoursPerLesson() {
        Map<String, String> l = lines(chart(new ReportLessonByTimeLineChartFragment()));
        assertEquals("0:2 27:1 30:2", l.get(LIT)); // today 90 + 30 minutes: 2 hours
        // For maths, day -10's 180 minutes is 3, yesterday's 60 is 1, and today's 150 reads as 2
        // once cut to an integer.
        assertEquals("20:3 29:1 30:2", l.get(MATH));
    }

    @Test
    public void chartsStayShutWithoutAnActiveAccount() {
        MainActivity main = AppRun.startMain();
        AppRun.openFromDrawer(main, MainActivity.INDEX_REPORT_BY_LESSON_PIECHART);
        // Without an active account the pie is not shown, and LoginActivity is started instead.
        assertFalse(AppRun.current(main) instanceof ReportByLessonPieChartFragment);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
