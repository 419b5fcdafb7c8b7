/*
 * Draws a bar chart of per-curriculum time each time the fragment resumes. onCreateView only
 * inflates the layout, and onResume calls bindChart. bindChart reads all curricula and converts
 * each one's time and time-read values to whole hours. It then configures the axes, legend and
 * typeface and hands two bar datasets to the chart. The curriculum titles go into mCurriculum,
 * which the x-axis formatter reads to label each bar position; position 0 is an empty placeholder.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.utils.ColorHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class ReportByCurriculumBarChartFragment extends VTFragment {
    private View rootView;
    /**
     * Titles indexed by x position; rebuilt on every bind and read lazily by the x-axis formatter
     * whenever labels are drawn.
     */
    private String[] mCurriculum = new String[1];
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_by_curriculum_bar_chart,
                container, false);

        return rootView;
    }

    private void bindChart() {
        ArrayList<Curriculum> curriculumes = Curriculum.getAll(dorfakActivity);
        // One slot more than the number of curricula, so position 0 can hold the empty placeholder
        // bar and label.
        int array_size = curriculumes.size() + 1;
        int[] x = new int[array_size];
        int[] timeHours = new int[curriculumes.size() + 1];
        int[] timeReadHours = new int[curriculumes.size() + 1];
        mCurriculum = new String[curriculumes.size() + 1];

        // index 0 is an empty placeholder entry; curricula start at index 1
        x[0] = 0;
        timeHours[0] = 0;
        timeReadHours[0] = 0;
        mCurriculum[0] = "";
        int maxTimeHours = 0; // max total time
        for (int k = 0; k < curriculumes.size(); k++) {
            x[k + 1] = k + 1;
            // Integer division truncates to whole hours, e.g. 150 becomes 2; anything under 60
            // shows as a zero-height bar.
            timeHours[k + 1] = curriculumes.get(k).getTime() / 60;
            timeReadHours[k + 1] = curriculumes.get(k).getTimeRead() / 60;
            mCurriculum[k + 1] = curriculumes.get(k).getTitle();
            if (curriculumes.get(k).getTime() / 60 > maxTimeHours)
                maxTimeHours = curriculumes.get(k).getTime() / 60;

        }

        BarChart chart = rootView.findViewById(R.id.chart1);



        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float position is cast to int and reduced modulo the array length, so the
                // index stays inside mCurriculum. For example, with 3 curricula the length is 4
                // and a value of 5 maps to index 1.
                return mCurriculum[(int) value % mCurriculum.length];
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole positions, which are the only x values the entries
        // use.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);


        // Shared by both y axes; the argument sets the number of decimal digits shown in the
        // labels.
        IAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both y axes start at zero, so bar heights are measured from a common baseline.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTypeface(UIHelper.getFace(dorfakActivity));
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setWordWrapEnabled(true);
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        ArrayList<BarEntry> totalTimeValues = new ArrayList<BarEntry>();
        ArrayList<BarEntry> timeReadValues = new ArrayList<BarEntry>();

        // Both datasets use the same x positions, including the zero-height placeholder at 0.
        for (int i = 0; i < array_size; i++) {
            float val = x[i];
            totalTimeValues.add(new BarEntry(val, timeHours[i]));
            timeReadValues.add(new BarEntry(val, timeReadHours[i]));

        }

        BarDataSet totalTimeSet = new BarDataSet(totalTimeValues, getString(R.string.lblTotalTime));
        // Each set gets a single colour from ColorHelper.randomStaticColor, so all bars in a set
        // share it.
        totalTimeSet.setColors(new int[]{ColorHelper.randomStaticColor()});
        totalTimeSet.setDrawValues(false);

        dataSets.add(totalTimeSet);

        BarDataSet timeReadSet = new BarDataSet(timeReadValues, getString(R.string.time_read));
        timeReadSet.setColors(new int[]{ColorHelper.randomStaticColor()});
        timeReadSet.setDrawValues(false);

        dataSets.add(timeReadSet);

        BarData data = new BarData(dataSets);

        chart.setData(data);
        chart.setFitBars(true);

        // Forces a redraw with the newly set data.
        chart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on every resume rather than once in onCreateView lets the chart pick up
        // curriculum changes made while the fragment was hidden.
        bindChart();
    }
}
