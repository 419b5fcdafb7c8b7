/*
 * Shows study minutes per lesson in a list and their sum in a header, for the range and lessons
 * picked in an embedded date filter. onCreateView builds the views, puts the filter in the
 * frame_date_filter container and wires its search callback. Both that callback and onResume run
 * the same steps: query the per-lesson rows, query the total, set the total text, hand the rows to
 * the adapter, then toggle the no-data view by the adapter's count.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.ReportByLessonAdapter;
import com.galdatro.darsyar.domain.ReportByLesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.ui.ListView;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

/**
 * List of study time per lesson plus the total time, both driven by the date filter. Shares the
 * week-day list's layout.
 */
public class ReportByLessonFragment extends VTFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_report_by_week_day, container, false);
        // A banner appears only when requestAd's checks pass; otherwise the container stays empty.
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));
        tvTotalTime = rootview.findViewById(R.id.tvTotalTime);
        dateFilterFragment = new DateFilterFragment();
        // The callback reads adapter, tvTotalTime and rootview when search fires, so these must be
        // set by then.
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                reportByLessons = ReportByLesson.getReportByLesson(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
                int studyTime = StudyTime.GetSumOfAllStudyTime(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
                // Total minutes become "HH:mm" through minuteToStrTime, so 1500 minutes shows as
                // 25:00.
                tvTotalTime.setText(getString(R.string.totalTimeRead, DateHelper.minuteToStrTime(studyTime)));
                adapter.setReportByLessons(reportByLessons);
                UIHelper.initNoDataForReport(rootview, adapter.getCount());
            }
        });
        // Any exception from the transaction is dropped, so the view is still built and returned.
        try {
            dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
        adapter = new ReportByLessonAdapter(dorfakActivity);
        ((ListView) rootview.findViewById(R.id.lv)).setAdapter(adapter);
        rootview.findViewById(R.id.progressBar).setVisibility(View.GONE);
        return rootview;
    }

    ReportByLessonAdapter adapter;
    View rootview;
    private DateFilterFragment dateFilterFragment;
    ArrayList<ReportByLesson> reportByLessons = new ArrayList<>();
    private TextView tvTotalTime;

    @Override
    public void onResume() {
        // Reloads on each resume so that edits made on other screens show; keep these steps the
        // same as in search.
        reportByLessons = ReportByLesson.getReportByLesson(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        int studyTime = StudyTime.GetSumOfAllStudyTime(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        tvTotalTime.setText(getString(R.string.totalTimeRead, DateHelper.minuteToStrTime(studyTime)));
        adapter.setReportByLessons(reportByLessons);
        UIHelper.initNoDataForReport(rootview, adapter.getCount());
        super.onResume();
    }
}
