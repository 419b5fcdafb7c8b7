/*
 * Lists curriculums with their title, read and total time, and date range, and colours each row by
 * whether the curriculum is active. Two lists are kept: allCurriculums is the source and
 * displayCurriculums is what is shown. filter rebuilds the shown list from the source by title.
 * Taps on a row, and the menu entries delete, edit, report, report-lesson and show, are passed to
 * the CurriculumSwipeListener as positions in the shown list.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumSwipeListener;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class CurriculumAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Rows currently shown; it may be a filtered subset of allCurriculums, and every position
     * handed to the listener indexes into this list.
     */
    private ArrayList<Curriculum> displayCurriculums = new ArrayList<>();
    /**
     * Unfiltered source for filter; it is only replaced by the constructor and
     * setDisolayCurriculums.
     */
    private ArrayList<Curriculum> allCurriculums = new ArrayList<>();
    private CurriculumSwipeListener swipeListener;

    public void setSwipeListener(CurriculumSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * ArrayList.clone makes shallow copies, so both lists are separate from the caller's list but
     * share the same Curriculum objects.
     */
    public CurriculumAdapter(Context mContext, ArrayList<Curriculum> curriculums) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.displayCurriculums = (ArrayList<Curriculum>) curriculums.clone();
        this.allCurriculums = (ArrayList<Curriculum>) curriculums.clone();
    }

    /**
     * Replaces both lists with shallow copies of the argument. Any filter applied before is
     * dropped, and every item is shown until filter is called again.
     */
    public void setDisolayCurriculums(ArrayList<Curriculum> disolayCurriculums) {
        this.displayCurriculums = (ArrayList<Curriculum>) disolayCurriculums.clone();
        this.allCurriculums = (ArrayList<Curriculum>) disolayCurriculums.clone();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayCurriculums.size();
    }

    @Override
    public Curriculum getItem(int i) {
        return displayCurriculums.get(i);
    }

    /**
     * Uses the curriculum's own id, so the id stays with the item even when filtering changes its
     * position.
     */
    @Override
    public long getItemId(int i) {
        return displayCurriculums.get(i).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.curriculum_item, null);
            holder.title = convertView.findViewById(R.id.txtTitle);
            holder.time = convertView.findViewById(R.id.txtTime);
            holder.date = convertView.findViewById(R.id.txtDate);
            holder.rowCurricum = convertView.findViewById(R.id.rowCurricum);
            holder.btnMenu = convertView.findViewById(R.id.btnMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set in both branches, so a recycled row never keeps the colour of the
        // curriculum it showed before.
        if (displayCurriculums.get(position).isActive())
            holder.rowCurricum.setBackgroundColor(mContext.getResources().getColor(R.color.Active));
        else
            holder.rowCurricum.setBackgroundColor(mContext.getResources().getColor(R.color.ListDefault_color));

        holder.id = displayCurriculums.get(position).getId();
        holder.title.setText(displayCurriculums.get(position).getTitle());
        // Shows the read time, then a space, then the from_x string. That string is filled with an
        // empty first argument and the total time, both turned into text by
        // DateHelper.minuteToStrTime.
        holder.time.setText(DateHelper.minuteToStrTime(displayCurriculums.get(position).getTimeRead()) + " " + mContext.getString(R.string.from_x, "", DateHelper.minuteToStrTime(displayCurriculums.get(position).getTime())));
        // The to_x string receives the start date and then the end date, in that order.
        holder.date.setText(mContext.getString(R.string.to_x, displayCurriculums.get(position).getsDate(), displayCurriculums.get(position).geteDate()));
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, holder.btnMenu);
                popup.inflate(R.menu.curriculum_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.btnDelete:
                                // position is the index in the filtered list, so listeners must
                                // look the item up with getItem(position) and not in their own
                                // full list.
                                if (swipeListener != null)
                                    swipeListener.onDelete(position);
                                break;
                            case R.id.btnEdit:
                                if (swipeListener != null)
                                    swipeListener.onEdit(position);
                                break;
                            case R.id.btnReport:
                                if (swipeListener != null)
                                    swipeListener.onReport(position);
                                break;
                            case R.id.btnReportLesson:
                                if (swipeListener != null)
                                    swipeListener.onReportLesson(position);
                                break;
                            case R.id.btnShow:
                                if (swipeListener != null)
                                    swipeListener.onShow(position);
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
            public void onClick(View v) {
                if (swipeListener != null) {
                    swipeListener.onShow(position);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        int id;
        TextView title;
        TextView time;
        TextView date;
        RelativeLayout rowCurricum;
        RippleImageView btnMenu;

    }

    /**
     * Matching is case-insensitive, using the default locale, and looks for the text anywhere in
     * the title. For example, "Math" becomes "math" and keeps a curriculum titled "Applied
     * Mathematics". An empty string restores every item. A null title in the source list would
     * throw here.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        displayCurriculums.clear();
        if (charText.length() == 0) {
            displayCurriculums.addAll(allCurriculums);
        } else {
            for (Curriculum curriculum : allCurriculums) {
                if (curriculum.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    displayCurriculums.add(curriculum);
                }
            }
        }
        notifyDataSetChanged();
    }
}
