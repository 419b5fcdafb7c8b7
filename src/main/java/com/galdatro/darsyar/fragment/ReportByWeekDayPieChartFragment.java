/*
 * Shows each week day's share of study time as a pie chart, narrowed by a child date and lesson
 * filter. onCreateView installs the filter and loads the rows through getData, which also switches
 * between the chart and the no-data view. onResume and the filter's search callback call
 * bindChart, which converts each row into a rounded percentage slice and styles the chart, its
 * legend and its labels. bindChart reads reportByWeekDays, so the data has to be loaded first.
 */
package com.galdatro.darsyar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByWeekDay;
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

public class ReportByWeekDayPieChartFragment extends VTFragment {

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
        // A search reloads the rows for the current filter and then rebuilds the pie.
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                getData();
                bindChart();
            }
        });
        dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        // Starts empty, and getData replaces it right away.
        reportByWeekDays = new ArrayList<>();
        getData();

        UIHelper.initNoDataForReport(rootView, reportByWeekDays.size());
        return rootView;
    }

    private DateFilterFragment dateFilterFragment;
    private ArrayList<ReportByWeekDay> reportByWeekDays;

    /**
     * An empty result hides the chart and shows the no-data view; otherwise the chart is shown.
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

        PieChart chart = rootView.findViewById(R.id.chart1);
        // With percent values on, the chart shows each slice as a share of the total; the entries
        // below are already percentages, so the shares stay the same.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);

        // Extra space around the pie in the order left, top, right, bottom.
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterTextTypeface(UIHelper.getFace(dorfakActivity));

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the pie radius, which leaves a white ring at alpha 110
        // between 58 and 61 percent.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The sum is kept as a double so that the division below is done in floating point.
        double sumStudyTime = 0;
        for (ReportByWeekDay reportByWeekDay : reportByWeekDays) {
            sumStudyTime += reportByWeekDay.getStudyTime();
        }
        // share of each week day in percent, rounded to two decimals
        for (int i = 0; i < reportByWeekDays.size(); i++) {
            ReportByWeekDay reportByWeekDay = reportByWeekDays.get(i);
            // Multiplying by 10000, rounding and dividing by 100 keeps two decimals; with totals
            // 30 and 90 the sum is 120, giving 25.0 and 75.0. If the sum is 0, 0/0.0 is NaN,
            // Math.round returns 0 and every slice becomes 0.
            double percent = Math.round(reportByWeekDay.getStudyTime() / sumStudyTime * 10000) / 100d;
            entries.add(new PieEntry((float) percent, reportByWeekDay.getWeekDay()));
        }

        // The data set gets an empty label because the legend lists the week day names taken from
        // the entries.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // A fixed palette built from four ColorTemplate arrays plus holo blue; slices take these
        // colors in list order.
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
        // Week day labels are drawn outside their slices.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        // PercentFormatter adds a percent sign to each slice value.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(15f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(UIHelper.getFace(dorfakActivity));
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // Redraws, then animates the slices growing over 1400 ms with ease-in-out.
        chart.invalidate();
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // The legend sits below the chart at the right, lists entries right to left and wraps long
        // rows.
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setDrawInside(false);
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTypeface(UIHelper.getFace(dorfakActivity));
        l.setTextSize(11f);
        l.setXEntrySpace(10f);
        l.setFormToTextSpace(2f);
        l.setWordWrapEnabled(true);

        // entry label styling
        chart.setEntryLabelColor(Color.BLACK);
        // Slice labels use the app typeface at size 15.
        chart.setEntryLabelTypeface(UIHelper.getFace(dorfakActivity));
        chart.setEntryLabelTextSize(15f);
    }

    /**
     * Rebuilds the pie on each resume from the rows loaded most recently.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindChart();
    }

}
