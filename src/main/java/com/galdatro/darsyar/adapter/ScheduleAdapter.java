/*
 * Lists schedules by name in one of two row layouts, chosen once at construction. With needSwipe
 * true, each row has a menu button offering edit and delete, which are reported as the row
 * position to an AdapterListener. With needSwipe false, a different layout is used and no menu
 * handler is attached. setSchedule stores the list and notifies the view to redraw.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.PopupMenu;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {

    private AdapterListener adapterListener;
    Context context;
    ArrayList<Schedule> schedules = new ArrayList<>();
    /**
     * Fixed for the adapter's life, so every row view it inflates uses the same layout and
     * recycled rows always match.
     */
    private boolean needSwipe;

    public ScheduleAdapter(Context context, boolean needSwipe) {
        this.context = context;
        this.needSwipe = needSwipe;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then triggers a redraw.
     */
    public void setSchedule(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed as an Integer, not the Schedule at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // needSwipe picks the layout, and both inflated layouts are searched for the same ids,
            // txtName and btnMenu.
            if (needSwipe) {
                convertView = layoutInflater.inflate(R.layout.schedule_item, null);
            } else {
                convertView =layoutInflater.inflate(R.layout.schedule_ddl_item, null);
            }

            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.txtName);
            holder.btnMenu = convertView.findViewById(R.id.btnMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Schedule schedule = schedules.get(position);
        holder.txtName.setText(schedule.getName());
        // Only the menu layout gets a click handler, and it is set anew on each bind so the
        // captured position matches the row now shown.
        if (needSwipe) {
            holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, holder.btnMenu);
                    popup.inflate(R.menu.edit_delete_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Each choice is skipped when no listener is registered.
                                case R.id.btnEdit:
                                    if (adapterListener != null) {
                                        adapterListener.onUpdate(position);
                                    }

                                    break;
                                case R.id.btnDelete:
                                    if (adapterListener != null) {
                                        adapterListener.onDelete(position);
                                    }
                                    break;
                            }
                            return false;
                        }
                    });

                    popup.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Cached in each row's tag when the row is inflated; btnMenu is used only when needSwipe is
     * true.
     */
    public static class ViewHolder {
        public TextView txtName;
        public RippleImageView btnMenu;

    }
}
