/*
 * Lists study time per week day, each row giving the day and its minutes turned into an
 * hours-and-minutes string by DateHelper. Data arrives through setReportByWeekDays, which stores
 * the list and notifies the view so it redraws.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.ReportByWeekDay;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ReportByWeekDayAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReportByWeekDay> reportByWeekDays = new ArrayList<>();

    public ReportByWeekDayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return reportByWeekDays.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned; the row data is used only inside getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row gets them back
        // from the ViewHolder in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.report_by_week_day_item, null);
            holder = new ViewHolder();
            holder.txtStudyTime = view.findViewById(R.id.txtStudyTime);
            holder.txtWeekDay = view.findViewById(R.id.txtWeekDay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ReportByWeekDay reportByWeekDay = reportByWeekDays.get(i);
        holder.txtWeekDay.setText(reportByWeekDay.getWeekDay());
        holder.txtStudyTime.setText(DateHelper.minuteToHoureMinuteStyledString(reportByWeekDay.getStudyTime()));

        return view;
    }

    public static class ViewHolder {
        public TextView txtWeekDay;
        public TextView txtStudyTime;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then triggers a redraw, so later changes
     * to that list appear on the next redraw.
     */
    public void setReportByWeekDays(ArrayList<ReportByWeekDay> reportByWeekDays) {
        this.reportByWeekDays = reportByWeekDays;
        notifyDataSetChanged();
    }
}
