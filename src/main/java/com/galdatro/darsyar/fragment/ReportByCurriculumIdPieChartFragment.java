/*
 * Loads one curriculum, chosen by the id given to newInstance, when the view is made, and titles
 * the dialog's Toolbar with it. On every resume it reloads the curriculum's lessons and redraws
 * the pie. Slice values are percents computed here from minutes, and bindChart styles and animates
 * the chart each time it runs. onStart stretches the dialog to fill the screen.
 */
package com.galdatro.darsyar.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumLesson;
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
 * Dialog showing one curriculum as a pie: the time read of each of its lessons, and what remains
 * of the curriculum's total time.
 */
public class ReportByCurriculumIdPieChartFragment extends DorfakDialogFragment {

    View rootView;
    /**
     * Stays 0 when the arguments carry no ID_KEY, and that 0 is then passed to
     * Curriculum.getReport.
     */
    private int curriculumId = 0;
    private Curriculum curriculum;
    private static final String ID_KEY = "ID_KEY";

    public static ReportByCurriculumIdPieChartFragment newInstance(int id) {
        ReportByCurriculumIdPieChartFragment fragment = new ReportByCurriculumIdPieChartFragment();
        Bundle b = new Bundle();
        b.putInt(ID_KEY, id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_report_by_curriculum_id_pie_chart, container, false);
        if (getArguments() != null && getArguments().containsKey(ID_KEY))
            curriculumId = getArguments().getInt(ID_KEY);
        // The curriculum and its totals are read only here. bindChart reloads just the lesson list
        // on each resume, so the remaining-time slice always uses these values.
        curriculum = Curriculum.getReport(dorfakActivity, curriculumId);
        initToolbar(getString(R.string.report) + " " + curriculum.getTitle(), rootView, R.id.toolbar);
        // setHasOptionsMenu is what makes onCreateOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void bindChart() {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<CurriculumLesson> lessons = CurriculumLesson.getList(dorfakActivity, curriculum.getId());
        // Slices in minutes: each lesson's time read, then the rest of the total (none once the
        // total is reached). Their sum is the whole pie.
        double sum = Math.max(curriculum.getTime() - curriculum.getTimeRead(), 0);
        for (CurriculumLesson lesson : lessons) {
            sum += lesson.getTimeRead();
        }
        for (CurriculumLesson lesson : lessons) {
            // Lessons with nothing read get no slice. Every computed slice has a positive
            // numerator, so sum is above 0 whenever it is divided by.
            if (lesson.getTimeRead() > 0) {
                // Rounds to two decimals. Example: a 600-minute curriculum with 200 read, and
                // lessons read 120 and 80, gives sum 400 + 200 = 600. The lessons then get 2000 /
                // 100 = 20.0 and 1333.33, rounded to 1333, / 100 = 13.33.
                double percent = Math.round(lesson.getTimeRead() / sum * 10000) / 100d;
                entries.add(new PieEntry((float) percent, lesson.getLessonTitle()));
            }
        }
        if (curriculum.getTime() > curriculum.getTimeRead()) {
            // In that example, 400 / 600 * 10000 = 6666.67 rounds to 6667, so the remaining slice
            // is 66.67.
            double percent = Math.round((curriculum.getTime() - curriculum.getTimeRead()) / sum * 10000) / 100d;
            entries.add(new PieEntry((float) percent, getString(R.string.time_remain)));
        }
        PieChart chart = rootView.findViewById(R.id.chart1);
        // When no lesson has been read and the total time is already reached, there is nothing to
        // draw, so the no-data view replaces the chart.
        if (entries.size() == 0) {
            rootView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.noData).setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);
        // The entries are already percents summing to about 100, so the chart's own percent mode
        // shows them almost unchanged, and PercentFormatter adds the sign.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterTextTypeface(UIHelper.getFace(dorfakActivity));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Four templates plus holo blue form one palette; MPAndroidChart starts over from the
        // first color when there are more slices than colors.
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
        // Clears any slice highlighted by an earlier bind before the redraw and the 1.4-second Y
        // animation.
        chart.highlightValues(null);
        chart.invalidate();
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setDrawInside(false);
        // Legend entries are laid out right to left from the bottom-right corner, wrapping onto
        // new lines when they are long.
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
        // Runs on every resume, so returning to this dialog rebuilds the chart from freshly loaded
        // lessons.
        bindChart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Hides the first menu item, as the other curriculum report dialogs do.
        menu.getItem(0).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs after super.onStart, which shows the dialog, so the full-screen size applies to
            // the window now on screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
