/*
 * Shows one bar per lesson for the study time in the range and lessons chosen in a
 * DateFilterFragment, which it places in R.id.frame_date_filter. getData loads the rows and
 * switches between the chart and the no-data view. bindChart styles the chart and builds its data
 * from the loaded rows. The first load happens in onCreateView and the first draw in onResume, and
 * each search from the filter repeats both steps.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByLesson;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.utils.ColorHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

/**
 * Bar chart of study time per lesson (hours) for the filter's date range and lessons, or the
 * no-data view when nothing was studied.
 */
public class ReportByLessonBarChartFragment extends VTFragment {

    View rootView;
    BarChart chart1;
    View noData;
    TextView txtNoData;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_by_week_day_bar_chart, container, false);
        noData = rootView.findViewById(R.id.noData);
        txtNoData = rootView.findViewById(R.id.txtNoData);
        chart1 = rootView.findViewById(R.id.chart1);
        txtNoData.setTypeface(UIHelper.getFace(dorfakActivity));
        // A new filter fragment is made each time the view is made. getData reads its dates and
        // lesson ids, so it must exist before the first getData call below.
        dateFilterFragment = new DateFilterFragment();
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                getData();
                bindChart();
            }
        });
        try {
            // The filter replaces whatever the activity's fragment manager holds in
            // R.id.frame_date_filter. Any exception from the commit is ignored, and the report
            // still loads.
            dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
        reportByLessons = new ArrayList<>();
        // The first load uses the filter's current values; the chart itself is drawn later, in
        // onResume.
        getData();
        return rootView;
    }

    private DateFilterFragment dateFilterFragment;
    private ArrayList<ReportByLesson> reportByLessons;

    private void getData() {
        reportByLessons = ReportByLesson.getReportByLesson(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        // Visibility is switched here; when there are no rows, bindChart still fills the hidden
        // chart with empty data.
        if (reportByLessons.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            chart1.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            chart1.setVisibility(View.VISIBLE);
        }
    }

    private void bindChart() {

        BarChart chart = rootView.findViewById(R.id.chart1);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);

        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        // The x labels are bar positions 1, 2, 3 shown as numbers, not lesson names, which appear
        // only in the legend.
        DefaultAxisValueFormatter xAxisFormatter = new DefaultAxisValueFormatter(5);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);

        DefaultAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both y axes start at 0 and leave 15 percent of headroom above the tallest bar.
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
        l.setTextSize(11f);
        l.setTypeface(UIHelper.getFace(dorfakActivity));
        l.setXEntrySpace(10f);
        l.setFormToTextSpace(2f);
        l.setWordWrapEnabled(true);
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);

        // Each lesson becomes its own one-bar data set, so each gets its own legend entry, labeled
        // with the lesson name, and its own color from ColorHelper. For example, lessons A and B
        // give bars at x = 1 and x = 2.
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < reportByLessons.size(); i++) {
            ReportByLesson reportByLesson = reportByLessons.get(i);
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            float hourSpent = reportByLesson.getStudyTime() / 60;
            entries.add(new BarEntry(i + 1, hourSpent));
            BarDataSet set = new BarDataSet(entries, reportByLesson.getLesson());
            set.setColors(new int[]{ColorHelper.randomStaticColor()});
            set.setDrawValues(false);
            dataSets.add(set);
        }
        BarData barData = new BarData(dataSets);

        chart.setData(barData);
        // setFitBars adds half a bar width on each side of the x range, so the first and last bars
        // are not cut off at the edges.
        chart.setFitBars(true);

        chart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume from the rows last loaded, without querying again.
        bindChart();
    }
}
