/*
 * Draws a line chart of each lesson's recorded page number per day over the last 31 days.
 * onCreateView attaches a DateFilterFragment, whose search callback stores the chosen lessons and
 * redraws. It also loads the study records for that span once into studyTimes, keyed by Persian
 * date and lesson name. bindChart reads the map for each day of each lesson, falling back to all
 * lessons when none are selected, and onResume calls it on every resume. With no records at all,
 * the chart is hidden behind a "no data" view.
 */
package com.galdatro.darsyar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.infrastructure.date.PersianCalendar;
import com.galdatro.utils.ColorHelper;
import com.galdatro.utils.LogHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReportLessonByPageLineChartFragment extends VTFragment {

    ArrayList<Integer> lessonIds = new ArrayList<>();
    /**
     * Lessons chosen in the filter. When this is null or empty, bindChart loads the full lesson
     * list and stores it here, so that list stays the selection for later redraws until the filter
     * replaces it.
     */
    ArrayList<Lesson> lessonsSel = new ArrayList<>();
    View rootView;
    private DateFilterFragment dateFilterFragment;
    /**
     * Records keyed as "<Persian date>_<lesson name>". The map is loaded once in onCreateView and
     * only read in bindChart, so records added later appear only after the view is recreated.
     */
    private HashMap<String,StudyTime> studyTimes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_lesson_by_page_line_chart, container, false);

        dateFilterFragment = new DateFilterFragment();
        dateFilterFragment.hideDate();
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {

            @Override
            public void search() {
                // The filter's selection replaces the current lessons and the chart is redrawn at
                // once, without reloading studyTimes.
                lessonIds = dateFilterFragment.getLessonIds();
                lessonsSel = dateFilterFragment.getLesson();
                bindChart();
            }
        });
        try {
            // commitAllowingStateLoss lets the transaction commit even after state was saved; any
            // exception is dropped, so the report still opens without the filter.
            dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        } catch (Exception error) {
        }

        studyTimes = new HashMap<>();
        Calendar fromDate = Calendar.getInstance();
        // The query runs from 30 days ago through today, the same span the 31 points in bindChart
        // cover.
        fromDate.add(Calendar.DAY_OF_MONTH, -30);
        String tDate = DateHelper.getPersianDate(fromDate.getTime());
        studyTimes = StudyTime.getMonthStudyTime(dorfakActivity, tDate, DateHelper.getPersianDate());
        // An empty map only switches which views are visible; bindChart still runs on resume and
        // fills the hidden chart with zero lines.
        if(studyTimes.size()==0){
            rootView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.txtNoData)).setTypeface(UIHelper.getFace(dorfakActivity));
            rootView.findViewById(R.id.chart1).setVisibility(View.GONE);
        }
        return rootView;
    }

    private void bindChart(){
        LineChart chart = rootView.findViewById(R.id.chart1);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        xAxis.setDrawGridLines(false);

        IAxisValueFormatter custom = new DefaultAxisValueFormatter(5);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(UIHelper.getFace(dorfakActivity));
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(UIHelper.getFace(dorfakActivity));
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


        if(this.lessonsSel==null||this.lessonsSel.size()==0)
            this.lessonsSel = Lesson.getLessons(dorfakActivity);
        LineData data = new LineData();
        // Each lesson starts a fresh calendar from now, so every line covers the same 31 dates,
        // with x running from 0 to 30.
        for(final Lesson lesson:this.lessonsSel){
            Calendar fromDate = Calendar.getInstance();
            fromDate.add(Calendar.DAY_OF_MONTH, -31);
            ArrayList<Entry> values = new ArrayList<Entry>();
            final String[] xLabel = new String[31];
            for(int i = 0;i<31;i++){
                // The calendar moves forward one day at the top of each pass, before the date is
                // read, so the base is day -31 and the last point is today.
                fromDate.add(Calendar.DAY_OF_MONTH, 1);
                PersianCalendar pc = new PersianCalendar(fromDate.getTime());
                int y = 0;
                String tDate = DateHelper.getPersianDate(fromDate.getTime());
                // The key must match the map's format exactly, and a day with no record for this
                // lesson plots as 0.
                StudyTime studyTime =  studyTimes.get(tDate + "_" + lesson.getName());
                if(studyTime!=null)
                    y = studyTime.getPageNumb();
                if(studyTime!=null)
                    LogHelper.d(studyTime);
                // The label is the Persian day number and month name, so index 30 shows today's
                // date.
                xLabel[i] = pc.day + " " + pc.strMonth;
                values.add(new Entry(i, y));
            }

            // The formatter is replaced for every lesson and the last one stays in place, which
            // works because each lesson's label array holds the same dates. The cast truncates
            // positions, which are expected in 0..30, the range of x values.
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return xLabel[(int)value];
                }
            });

            LineDataSet dataSet = new LineDataSet(values, lesson.getName());
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Line, fill and highlight colors each come from a separate ColorHelper call, while
            // every line shares gray circles.
            dataSet.setColor(ColorHelper.randomStaticColor());
            dataSet.setCircleColor(Color.GRAY);
            dataSet.setLineWidth(2f);
            dataSet.setCircleRadius(3f);
            dataSet.setFillAlpha(65);
            dataSet.setFillColor(ColorHelper.randomStaticColor());
            dataSet.setHighLightColor(ColorHelper.randomStaticColor());
            dataSet.setDrawCircleHole(false);
            data.addDataSet(dataSet);
        }

        // These text settings apply to every data set added in the loop; invalidate then redraws
        // the chart.
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(UIHelper.getFace(dorfakActivity));
        data.setValueTextSize(9f);
        chart.setData(data);
        chart.invalidate();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redraws with the current lesson selection on every resume.
        bindChart();
    }
}
