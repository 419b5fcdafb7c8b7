/*
 * Backs an expandable list with one group per PlanDay that has at least one lesson and one child
 * row per lesson of that day. The constructor filters the incoming days once and keeps their
 * order, and every position the list asks about indexes that filtered list. Group rows show the
 * week day with a chevron that follows the expanded state. Child rows show the lesson text and,
 * between lessons, a rest label. Both view methods reuse a recycled convertView when one is given
 * and inflate a layout only when it is null.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.PlanDay;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ShowPlanAdapter extends BaseExpandableListAdapter {

    /**
     * Holds only days with lessons, so a group position can differ from the day's index in the
     * constructor argument.
     */
    private ArrayList<PlanDay> planDays = new ArrayList<PlanDay>();

    private Context _context;

    public ShowPlanAdapter(Context context, ArrayList<PlanDay> planDayArrayList) {
        this._context = context;
        // Days with zero lessons are dropped. For example, input [Sat with 2 lessons, Sun with 0,
        // Mon with 1] gives two groups, Sat then Mon.
        for (int i = 0; i < planDayArrayList.size(); i++) {
            if (planDayArrayList.get(i).getPlanLessons().size() > 0) {
                if (planDays == null) {
                    planDays = new ArrayList<PlanDay>();
                }
                planDays.add(planDayArrayList.get(i));
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return planDays.get(groupPosition).getPlanLessons().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group, which is why hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.show_plan_item, null);
        }

        PlanDay planDay = planDays.get(groupPosition);
        String txt = planDay.getPlanLessons().get(childPosition).getDisplayText();

        TextView txtListChild = convertView
                .findViewById(R.id.txtLessonName);

        txtListChild.setText(txt);

        TextView txtRest = convertView.findViewById(R.id.txtRest);

        // The rest label appears only between lessons. In a 3-lesson day, rows 0 and 1 show it and
        // row 2 hides it. Visibility is set in both branches because a recycled row may carry the
        // other state.
        if (childPosition < planDay.getPlanLessons().size() - 1) {
            txtRest.setVisibility(View.VISIBLE);
            // The rest minutes come from the current lesson as getHoure() * 5 + 10. For example, a
            // value of 2 gives 20 minutes.
            txtRest.setText(_context.getString(R.string.x_minute_rest, (planDay.getPlanLessons().get(childPosition).getHoure() * 5) + 10));
        } else {
            txtRest.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return planDays.get(groupPosition).getPlanLessons().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return planDays.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return planDays.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String txt = planDays.get(groupPosition).getWeekDay();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_group, null);
        }

        TextView txtTitle = convertView.findViewById(R.id.group_title);
        // The chevron is set on every bind because a recycled group view may still show the other
        // icon.
        if (isExpanded) {
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down_black_24dp, 0);
        } else {
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up_black_24dp, 0);
        }

        txtTitle.setText(txt);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
