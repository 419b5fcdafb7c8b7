/*
 * Shows study time per week day as a bar chart, narrowed by a child date and lesson filter.
 * onCreateView wires the views, installs the DateFilterFragment and loads the data, and onResume
 * draws it. getData stores the query result in reportByWeekDays and chooses between the chart and
 * the no-data view. bindChart builds the bars from that field, so the data must be loaded before
 * the chart is drawn. The filter's search callback runs both steps again for each new search.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByWeekDay;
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

public class ReportByWeekDayBarChartFragment extends VTFragment {

    /**
     * Reused by bindChart to find the chart view again.
     */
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
        dateFilterFragment = new DateFilterFragment();
        // A search reloads the rows for the filter's current dates and lessons and then rebuilds
        // the chart, so the visibility and the bars change together.
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                getData();
                bindChart();
            }
        });
        try {
            // Any exception thrown while attaching the filter is dropped, so the view is still
            // returned and getData still runs.
            dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
        // This empty list is replaced at once by the result of getData.
        reportByWeekDays = new ArrayList<>();
        getData();
        return rootView;
    }

    private DateFilterFragment dateFilterFragment;
    private ArrayList<ReportByWeekDay> reportByWeekDays;

    /**
     * An empty result shows the no-data view and hides the chart; a non-empty one shows the chart
     * instead.
     */
    private void getData() {
        reportByWeekDays = ReportByWeekDay.getReportByWeekDay(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        if (reportByWeekDays.size() == 0) {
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

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        // Axis numbers are printed with up to five decimal digits.
        DefaultAxisValueFormatter xAxisFormatter = new DefaultAxisValueFormatter(5);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        // Asks for seven x labels, one per position when seven days are present.
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);

        DefaultAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both y axes begin at zero and leave 15 percent of space above the highest bar.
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
        // The legend lists day names right to left and wraps when they overflow one row.
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);

        // one data set per week day so each bar gets its own color and legend label
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < reportByWeekDays.size(); i++) {
            ReportByWeekDay reportByWeekDay = reportByWeekDays.get(i);
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            // Bar height is the study time divided by 60; a day with 180 gets a bar of 3.
            float hourSpent = reportByWeekDay.getStudyTime() / 60;
            // Days are placed at x = i + 1, so the first row from the query is at x 1.
            entries.add(new BarEntry(i + 1, hourSpent));
            // Each set is labeled with its week day, and that label is what the legend shows.
            BarDataSet set = new BarDataSet(entries, reportByWeekDay.getWeekDay());
            set.setColors(new int[]{ColorHelper.randomStaticColor()});
            // Value text is switched off for each bar, so only the axes carry the numbers.
            set.setDrawValues(false);
            dataSets.add(set);
        }
        BarData barData = new BarData(dataSets);

        chart.setData(barData);
        // Adds half a bar width at both ends so the outer bars are not cut off.
        chart.setFitBars(true);


        chart.invalidate();
    }

    /**
     * Rebuilds the chart on each resume from the rows loaded most recently.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindChart();
    }
}
