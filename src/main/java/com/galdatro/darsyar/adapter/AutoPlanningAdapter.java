/*
 * Binds a list of Plan objects to rows that show each plan's name and its lesson count. Each row
 * opens a ShowPlanFragment dialog for its plan when tapped. Its menu button also offers show and
 * delete. Delete is not applied here: the row position goes to the AdapterListener, which does the
 * removal.
 */
package com.galdatro.darsyar.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.fragment.ShowPlanFragment;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class AutoPlanningAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own copy of the plans; setPlans refills it in place, so the list object
     * itself never changes.
     */
    ArrayList<Plan> plans = new ArrayList<>();
    FragmentActivity activity;
    private AdapterListener adapterListener;


    public AutoPlanningAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    /**
     * Copies the given plans and does not notify the list, so the caller must call
     * notifyDataSetChanged afterwards for the rows to redraw.
     */
    public void setPlans(ArrayList<Plan> plans) {
        this.plans.clear();
        this.plans.addAll(plans);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int i) {
        return plans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Recycles row views through a ViewHolder kept in the view's tag. Both click listeners are set
     * again on every bind because a recycled row may now stand for a different plan and position.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.autoplanning_item, null);
            holder = new ViewHolder();
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtDesc = view.findViewById(R.id.txtDesc);
            holder.btnMenu = view.findViewById(R.id.btnMenu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Plan plan = plans.get(i);
        holder.txtName.setText(plan.getName());
        // The x_lesson string is formatted with the plan's lesson count, for example 5 gives that
        // string with 5 filled in.
        holder.txtDesc.setText(activity.getString(R.string.x_lesson, plan.getLessonCount()));
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, holder.btnMenu);
                popup.inflate(R.menu.show_delete_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.btnDelete:
                                if (adapterListener != null) {
                                    // Passes the row position, which matches the plan's index in
                                    // the list last given to setPlans.
                                    adapterListener.onDelete(i);
                                }
                                break;
                            case R.id.btnShow:
                                // Both the Show entry and a tap on the row open the same dialog
                                // for the plan captured at bind time.
                                ShowPlanFragment.newInstance(plan).show(activity.getSupportFragmentManager(), null);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPlanFragment.newInstance(plan).show(activity.getSupportFragmentManager(), null);
            }
        });

        return view;
    }

    public static class ViewHolder {
        public TextView txtName;
        public TextView txtDesc;
        public RippleImageView btnMenu;

    }

}
