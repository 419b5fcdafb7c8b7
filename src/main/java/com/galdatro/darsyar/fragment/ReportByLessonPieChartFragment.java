/*
 * Draws a pie chart of each lesson's share of study time for the range and lessons set in an
 * embedded date filter. getData loads the rows into reportByLessons and switches between the chart
 * and the no-data view. bindChart turns that list into percent slices and styles the chart and
 * legend. The filter's search callback runs getData then bindChart, while onResume only calls
 * bindChart on the list already loaded, first by onCreateView.
 */
package com.galdatro.darsyar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByLesson;
import com.galdatro.darsyar.ui.UIHelper;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

/**
 * Pie chart of each lesson's share of total study time for the filtered range and lessons.
 */
public class ReportByLessonPieChartFragment extends VTFragment {

    View rootView;
    PieChart chart1;
    View noData;
    TextView txtNoData;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_by_week_day_pie_chart, container, false);
        noData = rootView.findViewById(R.id.noData);
        txtNoData = rootView.findViewById(R.id.txtNoData);
        chart1 = rootView.findViewById(R.id.chart1);
        txtNoData.setTypeface(UIHelper.getFace(dorfakActivity));
        dateFilterFragment = new DateFilterFragment();
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                getData();
                bindChart();
            }
        });
        // The filter goes in frame_date_filter; its search later reloads the rows and redraws the
        // chart.
        dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        reportByLessons = new ArrayList<>();
        getData();

        // Sets the shared no-data state from the first load's row count.
        UIHelper.initNoDataForReport(rootView, reportByLessons.size());
        return rootView;
    }

    private DateFilterFragment dateFilterFragment;
    private ArrayList<ReportByLesson> reportByLessons;

    private void getData() {
        reportByLessons = ReportByLesson.getReportByLesson(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        // An empty list hides the chart and shows the no-data view; any rows do the reverse.
        if (reportByLessons.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            chart1.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            chart1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the whole chart from reportByLessons on each call, so it must follow getData to
     * show fresh numbers.
     */
    private void bindChart() {

        PieChart chart = rootView.findViewById(R.id.chart1);
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);

        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterTextTypeface(UIHelper.getFace(dorfakActivity));

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // Hole and translucent ring radii are percents of the pie radius; the ring is 3 points
        // wider than the hole.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Sum over all rows, the denominator for every slice.
        double sumStudyTime = 0;
        for (ReportByLesson reportByLesson : reportByLessons) {
            sumStudyTime += reportByLesson.getStudyTime();
        }
        for (int i = 0; i < reportByLessons.size(); i++) {
            ReportByLesson reportByLesson = reportByLessons.get(i);
            // Rounds to two decimals: 30 of 120 minutes gives 2500 / 100 = 25.0, and 1 of 3 gives
            // round(3333.33) = 3333, so 33.33.
            double percent = Math.round(reportByLesson.getStudyTime() / sumStudyTime * 10000) / 100d;
            // Each slice holds its percent and is labelled with the lesson name; with
            // setUsePercentValues the chart scales values again against their total, which here
            // sums to about 100.
            entries.add(new PieEntry((float) percent, reportByLesson.getLesson()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // Four palettes and holo blue are joined in order; the data set reuses colors from the
        // start when slices outnumber them.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(15f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(UIHelper.getFace(dorfakActivity));
        chart.setData(data);

        // Clears any slice highlight left from the previous data.
        chart.highlightValues(null);

        chart.invalidate();
        // Slices grow in along Y over 1400 ms.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setDrawInside(false);
        // Legend entries run right to left in a horizontal row at the bottom right, wrapping when
        // they do not fit.
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTypeface(UIHelper.getFace(dorfakActivity));
        l.setTextSize(11f);
        l.setXEntrySpace(10f);
        l.setFormToTextSpace(2f);
        l.setWordWrapEnabled(true);

        chart.setEntryLabelColor(Color.BLACK);
        chart.setEntryLabelTypeface(UIHelper.getFace(dorfakActivity));
        chart.setEntryLabelTextSize(15f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the current list without querying again; the callback's getData is what
        // refreshes it.
        bindChart();
    }
}
