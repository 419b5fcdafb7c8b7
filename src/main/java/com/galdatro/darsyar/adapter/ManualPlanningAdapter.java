/*
 * Fills a list with manual plans, one row each showing the plan name and its start and end dates,
 * formatted through a string resource. The owner hands over the plans with setPlans and may
 * register an AdapterListener, and the list then calls getCount and getView as it scrolls. Each
 * row's menu button opens a popup with edit, delete and show entries, and each entry reports only
 * the row's position to the listener.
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
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ManualPlanningAdapter extends BaseAdapter {
    FragmentActivity activity;
    /**
     * The adapter's own list, filled by copying in setPlans; it starts empty, so getCount is zero
     * until plans are set.
     */
    ArrayList<ManualPlan> manualPlans = new ArrayList<>();
    private AdapterListener adapterListener;

    public ManualPlanningAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Clears and refills the adapter's list rather than keeping the caller's, so later edits to
     * the caller's list are not seen here; no change notification is sent from this method.
     */
    public void setPlans(ArrayList<ManualPlan> manualPlans) {
        this.manualPlans.clear();
        this.manualPlans.addAll(manualPlans);
    }

    @Override
    public int getCount() {
        return manualPlans.size();
    }

    @Override
    public Object getItem(int i) {
        return manualPlans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A fresh row is inflated and its views are cached in a ViewHolder stored as the tag; a
        // recycled row reuses that tag, so findViewById runs only once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.autoplanning_item, null);
            holder.txtName = convertView.findViewById(R.id.txtName);
            holder.txtDesc = convertView.findViewById(R.id.txtDesc);
            holder.btnMenu = convertView.findViewById(R.id.btnMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ManualPlan manualPlan = manualPlans.get(position);
        holder.txtName.setText(manualPlan.getName());
        holder.txtDesc.setText(activity.getString(R.string.lblDate_xy, manualPlan.getsDate(), manualPlan.geteDate()));

        // The listener is replaced on every bind so it captures the current position, not the one
        // a recycled row was first made for.
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, holder.btnMenu);
                popup.inflate(R.menu.edit_delete_show_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.btnEdit:
                                adapterListener.onUpdate(position);
                                break;
                            case R.id.btnDelete:
                                if (adapterListener != null) {
                                    adapterListener.onDelete(position);
                                }

                                break;
                            case R.id.btnShow:
                                adapterListener.onShow(position);
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView txtName;
        public TextView txtDesc;
        public RippleImageView btnMenu;
    }
}
