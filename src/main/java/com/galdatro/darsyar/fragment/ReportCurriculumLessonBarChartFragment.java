/*
 * Shows a bar chart for one curriculum, usually as a full-screen dialog, with two bars per lesson:
 * its total time and its read time, each divided by 60. newInstance puts the curriculum id into
 * the arguments. onCreateView reads it back, loads the curriculum report, and then either sets the
 * toolbar title or swaps the chart for a "no data" view. onResume calls bindChart each time to
 * rebuild the bars, and the lesson titles stay in mLesson so the x-axis formatter can turn bar
 * positions back into names.
 */
package com.galdatro.darsyar.fragment;

import android.app.Dialog;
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

public class ReportCurriculumLessonBarChartFragment extends DorfakDialogFragment {

    /**
     * X-axis labels indexed by bar position. Before binding the array has a single slot; bindChart
     * replaces it with lesson count plus one entries, and slot 0 is the empty label of the padding
     * bar.
     */
    private String[] mLesson = new String[1];
    View rootView;
    /**
     * Stays 0 when the arguments carry no id, and Curriculum.getReport is then called with 0.
     */
    private int curriculumId = 0;
    private Curriculum curriculum;
    private static final String ID_KEY = "ID_KEY";

    /**
     * Factory that stores the id in the arguments bundle, which Android keeps when the fragment is
     * re-created; onCreateView reads it back under ID_KEY.
     */
    public static ReportCurriculumLessonBarChartFragment newInstance(int id) {
        ReportCurriculumLessonBarChartFragment fragment = new ReportCurriculumLessonBarChartFragment();
        Bundle b = new Bundle();
        b.putInt(ID_KEY, id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_report_curriculum_lesson_bar_chart, container, false);
        if (getArguments() != null && getArguments().containsKey(ID_KEY))
            curriculumId = getArguments().getInt(ID_KEY);
        // This result sets the mode for the rest of the lifecycle: null hides the chart and makes
        // bindChart return early, otherwise the toolbar title joins the report string, a fixed
        // text and the curriculum title.
        curriculum = Curriculum.getReport(dorfakActivity, curriculumId);
        if(curriculum == null){
            rootView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chart1).setVisibility(View.GONE);
        }
        else
            initToolbar(getString(R.string.report) + " درس های " + curriculum.getTitle(),
                rootView, R.id.toolbar);
        // Without this call onCreateOptionsMenu below would not run, and the first menu item would
        // stay visible.
        setHasOptionsMenu(true);
        return rootView;

    }

    private void bindChart() {
        // No report was found for this curriculum; the "no data" view is shown instead
        if (curriculum == null)
            return;
        // Each lesson fills the slot one above its list index, so with n lessons all four arrays
        // have n + 1 entries and index 0 is a zero-height pair of bars with an empty label.
        ArrayList<CurriculumLesson> lessons = CurriculumLesson.getList(dorfakActivity,curriculum.getId());
        int[] x = new int[lessons.size() + 1];
        int[] timeHours = new int[lessons.size() + 1];
        int[] timeReadHours = new int[lessons.size() + 1];
        int maxY = 0;
        mLesson = new String[lessons.size() + 1];
        x[0] = 0;
        timeHours[0] = 0;
        timeReadHours[0] = 0;
        mLesson[0] = "";
        for (int i = 0; i < lessons.size(); i++) {
            x[i + 1] = i + 1;
            // Integer division drops the remainder: a time of 150 gives 2, and anything under 60
            // gives 0, so such a lesson shows no bar.
            timeHours[i + 1] = lessons.get(i).getTime() / 60;
            timeReadHours[i + 1] = lessons.get(i).getTimeRead() / 60;
            mLesson[i + 1] = lessons.get(i).getLessonTitle();
            if (lessons.get(i).getTime() / 60 > maxY) {
                maxY = lessons.get(i).getTime() / 60;
            }

        }

        BarChart chart = rootView.findViewById(R.id.chart1);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole positions, which the formatter can map to a bar
        // index.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The modulo keeps non-negative positions inside the array: with three lessons the
                // length is 4, so position 5 maps to index 1, the first lesson.
                return mLesson[(int)value % mLesson.length];
            }
        });

        // One formatter with 5 decimal digits is shared by both y-axes.
        IAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both y-axes are pinned to start at zero, and 15 percent of space is left above the
        // tallest bar.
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
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTypeface(UIHelper.getFace(dorfakActivity));
        l.setTextSize(11f);
        l.setXEntrySpace(4f);


        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        ArrayList<BarEntry> totalTimeValues = new ArrayList<BarEntry>();
        ArrayList<BarEntry> timeReadValues = new ArrayList<BarEntry>();


        // Both lists use the same x positions, so each lesson's total bar and read bar sit at the
        // same x value, including the zero pair at position 0.
        for (int i = 0; i < x.length; i++) {
            totalTimeValues.add(new BarEntry(x[i], timeHours[i]));
            timeReadValues.add(new BarEntry(x[i], timeReadHours[i]));
        }

        BarDataSet set;
        // Each set gets a one-element color array from ColorHelper, so all bars in a set share one
        // color; value labels are turned off on both sets.
        set = new BarDataSet(totalTimeValues, getString(R.string.lblTotalTime));
        int[] colors = new int[1];
        colors[0] = ColorHelper.randomStaticColor();
        set.setColors(colors);
        set.setDrawValues(false);
        dataSets.add(set);


        set = new BarDataSet(timeReadValues, getString(R.string.time_read));
        colors = new int[1];
        colors[0] = ColorHelper.randomStaticColor();
        set.setColors(colors);
        set.setDrawValues(false);
        dataSets.add(set);


        BarData data = new BarData(dataSets);
        chart.setData(data);


        // setFitBars pads the x range by half a bar width so the first and last bars are not cut
        // off; invalidate then redraws with the new data.
        chart.setFitBars(true);
        chart.invalidate();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The lesson list is reloaded and the chart rebuilt on every resume, so lesson changes
        // made while the dialog was hidden show up on return.
        bindChart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Hides the first item present before the superclass call; getItem(0) requires that the
        // menu already holds at least one item here.
        menu.getItem(0).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs only when the fragment is shown as a dialog that has a window, and stretches
            // that window to the parent's full width and height; when embedded, getDialog is null
            // and nothing changes.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
    }
}
