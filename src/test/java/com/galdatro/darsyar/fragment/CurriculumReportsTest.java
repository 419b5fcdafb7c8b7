/*
 * Checks the three curriculum reports against figures worked out by hand from a fixed set of study
 * times. The setup stores two curricula and four study sessions, one on a curriculum's last day
 * and one on the day after it, then starts the main activity. Each test reaches a chart through a
 * curriculum row's popup menu or through the drawer, then reads the chart's data sets. The
 * expected numbers follow from which sessions fall inside each curriculum's date range.
 */
package com.galdatro.darsyar.fragment;

import android.view.View;
import android.widget.ListView;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.StudyTime;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galdatro.darsyar.fragment.CurriculumJobsTest.ADABIYAT;
import static com.galdatro.darsyar.fragment.CurriculumJobsTest.RIYAZI;
import static com.galdatro.darsyar.fragment.CurriculumJobsTest.app;
import static com.galdatro.darsyar.fragment.CurriculumJobsTest.dialog;
import static com.galdatro.darsyar.fragment.CurriculumJobsTest.insert;
import static org.junit.Assert.assertEquals;

/** The three curriculum reports, with figures from study times logged inside and outside the curricula's dates. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumReportsTest {
    private MainActivity activity;

    @Before
    public void logStudy() {
        insert("کنکور", "1399/01/01", "1399/12/01", 100, ADABIYAT, RIYAZI); // 50 hours each
        insert("ترم قبل", "1396/01/01", "1396/12/01", 10, ADABIYAT);
        // Counted in کنکور as 120 minutes of ادبیات.
        StudyTime.insert(app(), "1399/02/10", "08:00", "10:00", ADABIYAT, "", 0);
        // This session falls on کنکور's end date and still counts, so the range includes its last
        // day: 30 minutes of ریاضی.
        StudyTime.insert(app(), "1399/12/01", "09:00", "09:30", RIYAZI, "", 0);
        StudyTime.insert(app(), "1399/12/02", "09:00", "12:00", RIYAZI, "", 0); // a day after the end
        // Falls inside ترم قبل only, giving that curriculum its 1 hour read.
        StudyTime.insert(app(), "1396/05/05", "10:00", "11:00", ADABIYAT, "", 0);
        activity = AppRun.startMain();
    }

    @Test
    public void pieShowsEachLessonsShareOfTheTotalAndWhatRemains() {
        PieChart chart = fromMenu(0, R.id.btnReport, ReportByCurriculumIdPieChartFragment.class);
        PieDataSet set = chart.getData().getDataSetByIndex(0);
        // 6000 minutes: 120 read of ادبیات, 30 of ریاضی, 5850 left.
        assertEquals(3, set.getEntryCount());
        assertSlice(set.getEntryForIndex(0), "ادبیات", 2f);
        assertSlice(set.getEntryForIndex(1), "ریاضی", 0.5f);
        assertSlice(set.getEntryForIndex(2), app().getString(R.string.time_remain), 97.5f);
    }

    @Test
    public void lessonBarsShowHoursGivenAndReadPerLesson() {
        // Row 1 is the curriculum whose only lesson is ادبیات at 10 hours, with the 1996-calendar
        // hour as its read time. Position x = 0 holds an empty label with zero bars.
        BarChart chart = fromMenu(1, R.id.btnReportLesson, ReportCurriculumLessonBarChartFragment.class);
        assertBars(chart, new String[]{"", "ادبیات"}, new float[]{0, 10}, new float[]{0, 1});
    }

    @Test
    public void timingReportShowsEveryCurriculumsHoursGivenAndRead() {
        // Each curriculum gets a pair of bars. The 150 minutes read in کنکور are expected as 2, so
        // read time appears as whole hours without the fraction.
        AppRun.openFromDrawer(activity, MainActivity.INDEX_REPORT_Timing);
        BarChart chart = AppRun.current(activity).getView().findViewById(R.id.chart1);
        assertBars(chart, new String[]{"", "کنکور", "ترم قبل"}, new float[]{0, 100, 10}, new float[]{0, 2, 1});
    }

    /**
     * Opens the automatic timing screen and taps the menu button on a row that the list adapter
     * builds for the given position. It then picks a popup item and returns the chart1 view of the
     * dialog fragment of the given type. C is inferred from the caller's variable, so a mismatched
     * chart type fails at the assignment.
     */
    private <C extends View> C fromMenu(int row, int item, Class<? extends androidx.fragment.app.DialogFragment> type) {
        AppRun.openFromDrawer(activity, MainActivity.INDEX_AUTO_TIMING);
        ListView list = AppRun.current(activity).getView().findViewById(R.id.listview);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnMenu).performClick();
        AppRun.idle();
        CurriculumJobsTest.clickPopupItem(activity, item);
        return dialog(activity, type).getView().findViewById(R.id.chart1);
    }

    private static void assertSlice(PieEntry entry, String label, float percent) {
        assertEquals(label, entry.getLabel());
        // The value is a percentage of the curriculum's total minutes, compared to within 0.001.
        assertEquals(percent, entry.getValue(), 0.001f);
    }

    /** Labels under the bars, then the "total" and "read" sets' hours at each x. */
    private static void assertBars(BarChart chart, String[] labels, float[] total, float[] read) {
        BarData data = chart.getData();
        // Data set 0 holds the hours given and set 1 the hours read. Both are read at the same
        // index i below, and only set 0's entry count is checked.
        IBarDataSet given = data.getDataSetByIndex(0), done = data.getDataSetByIndex(1);
        assertEquals(app().getString(R.string.lblTotalTime), given.getLabel());
        assertEquals(app().getString(R.string.time_read), done.getLabel());
        assertEquals(labels.length, given.getEntryCount());
        for (int i = 0; i < labels.length; i++) {
            // Labels come from the x-axis formatter applied to each entry's x value, not from the
            // entries themselves.
            assertEquals(labels[i], chart.getXAxis().getValueFormatter()
                    .getFormattedValue(given.getEntryForIndex(i).getX(), chart.getXAxis()));
            // Hours are compared exactly, with a delta of 0.
            assertEquals(total[i], given.getEntryForIndex(i).getY(), 0);
            assertEquals(read[i], done.getEntryForIndex(i).getY(), 0);
        }
    }
}
