/*
 * Drives an expandable list for a manual plan: each group is a ManualPlanDay titled by its week
 * day, and each child is one ManualPlanLesson of that day, shown either as a lesson name or as a
 * rest period. With isShow true, the add and menu buttons are hidden. Otherwise, a group's add
 * button opens ManualPlanningDialogFragment, and its result is parsed into a new lesson appended
 * to that day. A child's menu reports edit and delete to an AdapterListener as group and child
 * positions. The day list is shared with the caller and changed in place, and
 * setExpandGroupPosition forces one day open on the next group bind.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.PopupMenu;

import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.ManualPlanDay;
import com.galdatro.darsyar.domain.ManualPlanLesson;
import com.galdatro.darsyar.fragment.ManualPlanningDialogFragment;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ShowManualPlanAdapter extends BaseExpandableListAdapter {

    private DorfakActivity activity;
    /**
     * The caller's list, not a copy; lessons added from the dialog land in it directly.
     */
    private ArrayList<ManualPlanDay> manualPlanDays;
    private AdapterListener adapterListener;
    /**
     * Set only in the constructor; true hides both the group add button and each child's menu
     * button.
     */
    private boolean isShow = false;
    /**
     * -1 means no group is forced open. Any value of 0 or more is expanded when the next group view
     * is bound, and then set back to -1.
     */
    private int expandGroupPosition = -1;


    public ShowManualPlanAdapter(DorfakActivity activity, ArrayList<ManualPlanDay> manualPlanDays, boolean isShow) {
        this.activity = activity;
        this.manualPlanDays = manualPlanDays;
        this.isShow = isShow;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return manualPlanDays.get(groupPosition).getManualPlanLessons().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, so they shift when lessons are added; hasStableIds
        // returns false, so the list does not treat them as lasting.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, final View childView, ViewGroup parent) {
        // Views are reused as given or inflated, but findViewById runs on every bind, since no
        // holder is cached.
        View view = null;
        if (childView == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.show_manual_plan_item, null);
        } else {
            view = childView;
        }
        final ManualPlanLesson manualPlanLesson = manualPlanDays.get(groupPosition).getManualPlanLessons().get(childPosition);
        TextView txtLessonName = view.findViewById(R.id.txtLessonName);
        TextView txtRest = view.findViewById(R.id.txtRest);
        TextView txtDesc = view.findViewById(R.id.tvDesc);
        final RippleImageView btnMenu = view.findViewById(R.id.btnMenu);

        if (isShow) {
            btnMenu.setVisibility(View.GONE);
        } else {
            btnMenu.setVisibility(View.VISIBLE);
        }

        // getDescription must not be null here; an empty description hides the field so no blank
        // line is left.
        if (manualPlanLesson.getDescription().isEmpty()) {
            txtDesc.setVisibility(View.GONE);
        } else {
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(manualPlanLesson.getDescription());
        }

        // A lesson whose Lesson has no name is shown as a rest period, with its minutes
        // formatted as hours and minutes.
        if (manualPlanLesson.getLesson().getName() == null) {
            txtLessonName.setVisibility(View.GONE);
            txtRest.setVisibility(View.VISIBLE);
            txtRest.setText(activity.getString(R.string.x_minute_rest2, DateHelper.minuteToHoureMinuteStyledString(manualPlanLesson.getMinutes())));
        } else {
            txtRest.setVisibility(View.GONE);
            txtLessonName.setVisibility(View.VISIBLE);
            txtLessonName.setText(manualPlanLesson.getDisplayText());
        }

        // The listener is set on every bind, even when isShow hides the button, and it captures
        // the current group and child positions.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, btnMenu);
                popup.inflate(R.menu.edit_delete_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.btnEdit:
                                adapterListener.onUpdate(groupPosition, childPosition);
                                break;
                            case R.id.btnDelete:
                                if (adapterListener != null) {
                                    adapterListener.onDelete(groupPosition, childPosition);
                                }
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return manualPlanDays.get(groupPosition).getManualPlanLessons().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return manualPlanDays.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return manualPlanDays.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions too, so they hold only for the current order of days.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewgroup) {
        // The parent must be an ExpandableListView, since collapsing and expanding are done
        // through it; any other parent fails this cast.
        final ExpandableListView expandableListView = (ExpandableListView) viewgroup;
        final ManualPlanDay manualPlanDay = manualPlanDays.get(groupPosition);

        if (view == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_manual_planning_group, null);
        }

        TextView group_title = view.findViewById(R.id.group_title);
        RippleView btnAdd = view.findViewById(R.id.btnAdd);

        if (isShow) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
        }

        // Expanded groups get the down chevron and collapsed ones the up chevron, on the right
        // side of the title.
        if (isExpanded) {
            group_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down_black_24dp, 0);
        } else {
            group_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up_black_24dp, 0);
        }
        group_title.setText(manualPlanDay.getWeekDay());

        // With a forced group set, every group except the one being bound is collapsed and the
        // forced group is expanded. This runs once, so the user opens and closes days freely after.
        if (expandGroupPosition >= 0) {
            // For example, with expandGroupPosition 2 while group 0 is bound in a list of four
            // days, groups 1, 2 and 3 are collapsed, group 2 is then expanded, and group 0 keeps
            // whatever state it had.
            for (int i = 0; i < getGroupCount(); i++) {
                if (i != groupPosition) {
                    expandableListView.collapseGroup(i);
                }
            }
            expandableListView.expandGroup(expandGroupPosition);
            expandGroupPosition = -1;
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ManualPlanningDialogFragment manualPlanningDialogFragment = new ManualPlanningDialogFragment();
                manualPlanningDialogFragment.setiDorfak1(new IDorfak1() {
                    @Override
                    public void call(Object object) {
                        // The dialog's result is turned into text and parsed by the
                        // ManualPlanLesson constructor; if that throws, the lesson is never added
                        // and the error is only printed.
                        try {
                            ManualPlanLesson manualPlanLesson = new ManualPlanLesson(object.toString());
                            manualPlanDays.get(groupPosition).getManualPlanLessons().add(manualPlanLesson);

                            // After adding, only this day is left open so the new lesson is
                            // visible, and notifyDataSetChanged redraws the rows with the larger
                            // child count.
                            for (int i = 0; i < getGroupCount(); i++) {
                                if (i != groupPosition) {
                                    expandableListView.collapseGroup(i);
                                }
                            }
                            expandableListView.expandGroup(groupPosition);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Shown with no tag through the activity's fragment manager; the callback runs
                // whenever the dialog calls it, after this click has returned.
                manualPlanningDialogFragment.show(activity.getSupportFragmentManager(), null);
            }
        });

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the live list, including any lessons added through the dialog.
     */
    public ArrayList<ManualPlanDay> getManualPlanDays() {
        return manualPlanDays;
    }

    public int getExpandGroupPosition() {
        return expandGroupPosition;
    }

    /**
     * Any value of 0 or more is passed straight to expandGroup on the next group bind, so it
     * should name an existing day.
     */
    public void setExpandGroupPosition(int expandGroupPosition) {
        this.expandGroupPosition = expandGroupPosition;
    }
}
