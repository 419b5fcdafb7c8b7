/*
 * Lists study time per week day in a ListView, together with a total time line and an ad slot,
 * narrowed by a child date and lesson filter. onCreateView builds the views, the adapter and the
 * filter. onResume and the filter's search callback both run the same refresh: query the per-day
 * rows, sum all study time, show the total, hand the rows to the adapter and update the no-data
 * state from the adapter count.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.ReportByWeekDayAdapter;
import com.galdatro.darsyar.domain.ReportByWeekDay;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.ui.ListView;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ReportByWeekDayFragment extends VTFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_report_by_week_day, container, false);
        // An ad is requested into adContainer once, when the view is created.
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));
        tvTotalTime = rootview.findViewById(R.id.tvTotalTime);
        dateFilterFragment = new DateFilterFragment();
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                // Refreshes with the filter's current dates and lesson ids, following the same
                // steps as onResume so both paths show the same result.
                reportByWeekDays = ReportByWeekDay.getReportByWeekDay(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
                int studyTime = StudyTime.GetSumOfAllStudyTime(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
                tvTotalTime.setText(getString(R.string.totalTimeRead, DateHelper.minuteToStrTime(studyTime)));
                adapter.setReportByWeekDays(reportByWeekDays);
                UIHelper.initNoDataForReport(rootview, adapter.getCount());
            }
        });
        try {
            // Exceptions from attaching the filter are ignored, so the list view is still built.
            dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
        // The adapter is created after the callback is registered; this works only because search
        // and onResume run later and both need it to exist.
        adapter = new ReportByWeekDayAdapter(dorfakActivity);
        ((ListView) rootview.findViewById(R.id.lv)).setAdapter(adapter);
        // Rows are fetched synchronously when the fragment resumes, so the progress bar is hidden
        // straight away.
        rootview.findViewById(R.id.progressBar).setVisibility(View.GONE);
        return rootview;
    }

    ReportByWeekDayAdapter adapter;
    View rootview;
    private DateFilterFragment dateFilterFragment;
    ArrayList<ReportByWeekDay> reportByWeekDays = new ArrayList<>();
    private TextView tvTotalTime;

    /**
     * The refresh runs before super.onResume and depends on adapter, tvTotalTime and
     * dateFilterFragment having been set in onCreateView.
     */
    @Override
    public void onResume() {
        reportByWeekDays = ReportByWeekDay.getReportByWeekDay(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        // The total comes from a separate query over the same range and lessons rather than from
        // summing the rows, and minuteToStrTime turns it into display text.
        int studyTime = StudyTime.GetSumOfAllStudyTime(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        tvTotalTime.setText(getString(R.string.totalTimeRead, DateHelper.minuteToStrTime(studyTime)));
        adapter.setReportByWeekDays(reportByWeekDays);
        UIHelper.initNoDataForReport(rootview, adapter.getCount());
        super.onResume();
    }
}
