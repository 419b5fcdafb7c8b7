/*
 * Feeds a plain list of StudyTime records. Each row shows the lesson name, an optional
 * description, the studied time, the date and the start-to-end range, plus a menu button whose
 * edit and delete items report the row position to the AdapterListener. The data changes through
 * setStudyTimes, appendStudyTimes and reset, and none of them calls notifyDataSetChanged, so the
 * caller must refresh the list view after changing it. ViewHolder caches the row's view lookups so
 * a recycled row skips findViewById.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.PopupMenu;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class StudyTimeAdapter extends BaseAdapter {
    Context context;
    ArrayList<StudyTime> studyTimes = new ArrayList<>();
    /**
     * This is optional. While it is null, the edit and delete menu items do nothing.
     */
    private AdapterListener adapterListener;

    public StudyTimeAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void appendStudyTimes(ArrayList<StudyTime> studyTimes) {
        // Appends to whatever list is current. After setStudyTimes that is the caller's own list,
        // which therefore grows too.
        this.studyTimes.addAll(studyTimes);
    }

    public void setStudyTimes(ArrayList<StudyTime> studyTimes) {
        // Keeps the caller's list by reference, so later changes the caller makes to it show up in
        // this adapter.
        this.studyTimes = studyTimes;
    }

    @Override
    public int getCount() {
        return studyTimes.size();
    }

    @Override
    public StudyTime getItem(int i) {
        return studyTimes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so a row's position is its only identity.
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A newly inflated row gets its holder stored as the view tag. A recycled row reads the
        // same holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.study_time_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtLessson = convertView.findViewById(R.id.txtLessson);
            viewHolder.txtDescription = convertView.findViewById(R.id.txtDescription);
            viewHolder.txtStudyTime = convertView.findViewById(R.id.txtStudyTime);
            viewHolder.txtStudyDate = convertView.findViewById(R.id.txtStudyDate);
            viewHolder.txtStartTime = convertView.findViewById(R.id.txtStartTime);
            viewHolder.btnMenu = convertView.findViewById(R.id.btnMenu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StudyTime studyTime = studyTimes.get(i);
        viewHolder.txtLessson.setText(studyTime.getNameLesson());
        // The description is hidden when it is null or empty. Visibility is set both ways because
        // a recycled row may have been hidden or shown before.
        if (TextUtils.isEmpty(studyTime.getDescription())) {
            viewHolder.txtDescription.setVisibility(View.GONE);
        } else {
            viewHolder.txtDescription.setVisibility(View.VISIBLE);
            viewHolder.txtDescription.setText(studyTime.getDescription());
        }

        // Stored times are minute counts and are rendered through DateHelper.minuteToStrTime. The
        // typeface is reapplied on every bind.
        viewHolder.txtStudyTime.setText(context.getString(R.string.time_x, DateHelper.minuteToStrTime(studyTime.getTime())));
        viewHolder.txtStudyTime.setTypeface(UIHelper.getFace(context));
        viewHolder.txtStudyDate.setText(studyTime.getDateString());

        viewHolder.txtStartTime.setText(context.getString(R.string.start_end_time_x, DateHelper.minuteToStrTime(studyTime.getStartTime()), DateHelper.minuteToStrTime(studyTime.getEndTime())));

        // A new click listener replaces the previous one on each bind, so a recycled row reports
        // its current position i rather than an old one.
        viewHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.btnMenu);
                popupMenu.inflate(R.menu.edit_delete_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.btnEdit:
                                if (adapterListener != null) {
                                    // Only the position is passed. The listener resolves the
                                    // record itself, for example with getItem, against the list as
                                    // it stands at click time.
                                    adapterListener.onUpdate(i);
                                }
                                break;

                            case R.id.btnDelete:
                                if (adapterListener != null) {
                                    adapterListener.onDelete(i);
                                }
                                break;
                        }
                        // Returning false leaves the menu click marked as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        return convertView;
    }

    public void reset() {
        // Replaces the current list with a new empty one, so a list handed in through
        // setStudyTimes is not cleared.
        studyTimes = new ArrayList<>();
    }

    public static class ViewHolder {
        public TextView txtLessson;
        public TextView txtDescription;
        public TextView txtStudyTime;
        public TextView txtStudyDate;
        public TextView txtStartTime;
        public RippleImageView btnMenu;
    }
}
