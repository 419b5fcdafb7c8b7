/*
 * Shows study time per month as a bar chart, narrowed by a child date and lesson filter.
 * onCreateView wires the views, places a DateFilterFragment in the frame_date_filter container and
 * loads data once, and onResume then draws the chart. getData fills the reportByMonths field and
 * switches between the no-data view and the chart. bindChart reads that field, so getData has to
 * run before bindChart. The filter's search callback repeats that pair each time the user
 * searches.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByMonth;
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

public class ReportByMonthBarChartFragment extends VTFragment {

    /**
     * Kept so bindChart can look up the chart again inside the inflated layout.
     */
    View rootView;
    BarChart chart1;
    View noData;
    TextView txtNoData;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_by_month_bar_chart, container, false);
        noData = rootView.findViewById(R.id.noData);
        txtNoData = rootView.findViewById(R.id.txtNoData);
        chart1 = rootView.findViewById(R.id.chart1);
        txtNoData.setTypeface(UIHelper.getFace(dorfakActivity));
        dateFilterFragment = new DateFilterFragment();
        // Each search reloads the data with the filter's current dates and lesson ids and then
        // redraws it; without the bindChart call only the visibility would change and the bars
        // would stay stale.
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                getData();
                bindChart();
            }
        });
        getData();
        // commitAllowingStateLoss lets the transaction run even after the activity state was
        // saved, and replace removes any earlier fragment held in the same container.
        dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        return rootView;
    }

    private DateFilterFragment dateFilterFragment;
    private ArrayList<ReportByMonth> reportByMonths;

    /**
     * Queries monthly totals for the filter's range and lessons; an empty result hides the chart
     * and shows the no-data view, and any other result does the reverse.
     */
    private void getData() {
        reportByMonths = new ArrayList<>();
        reportByMonths = ReportByMonth.getReportByMonth(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        if (reportByMonths.size() == 0) {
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

        // Formats axis numbers with up to five decimal digits.
        DefaultAxisValueFormatter xAxisFormatter = new DefaultAxisValueFormatter(5);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole x values, which matches the bar positions 1, 2, 3
        // assigned in the loop below.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);

        DefaultAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both axes start at zero with 15 percent headroom above the tallest bar, so bar heights
        // read from a zero base.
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
        // Legend entries run right to left and wrap onto new rows when the months do not fit on
        // one line.
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);

        // one data set per month so each bar gets its own color and legend label
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < reportByMonths.size(); i++) {
            ReportByMonth reportByMonth = reportByMonths.get(i);
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            // The study time divided by 60 becomes the bar height, so a month with 120 gives a bar
            // of 2.
            float hourSpent = reportByMonth.getStudyTime() / 60;
            // Bars sit at x = i + 1, so three months occupy x 1, 2 and 3.
            entries.add(new BarEntry(i + 1, hourSpent));
            BarDataSet set = new BarDataSet(entries, reportByMonth.getMonth());
            set.setColors(new int[]{ColorHelper.randomStaticColor()});
            // Value labels are off for every set, so heights are read from the axes only.
            set.setDrawValues(false);
            dataSets.add(set);
        }

        BarData barData = new BarData(dataSets);

        chart.setData(barData);
        // Pads the x range by half a bar width so the first and last bars are not clipped at the
        // edges.
        chart.setFitBars(true);


        chart.invalidate();
    }

    /**
     * Redraws every time the fragment resumes, using whatever reportByMonths last held.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindChart();
    }
}
