/*
 * Shows the lessons of a curriculum, one per row, with the lesson title and its read time against
 * its total time. The list given to setCurriculum_lessons is kept as is, not copied. Each row's
 * menu button is hidden as soon as the row is built. Its popup, if opened, hands the row position
 * to the IDorfak1 listener for editing.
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
import com.galdatro.darsyar.domain.CurriculumLesson;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class CurriculumLessonAdapter extends BaseAdapter {

    private ArrayList<CurriculumLesson> curriculum_lessons = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private IDorfak1 swipeListener;

    public void setSwipeListener(IDorfak1 swipeListener) {
        this.swipeListener = swipeListener;
    }

    public CurriculumLessonAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes by the caller
     * show up on the next redraw.
     */
    public void setCurriculum_lessons(ArrayList<CurriculumLesson> curriculum_lessons) {
        this.curriculum_lessons = curriculum_lessons;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return curriculum_lessons.size();
    }

    @Override
    public CurriculumLesson getItem(int i) {
        return curriculum_lessons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell lessons apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.curriculum_lesson_item, null);
            holder.lessonTitle = view.findViewById(R.id.txtLessonTitle);
            holder.time = view.findViewById(R.id.txtTime);
            holder.btnMenu = view.findViewById(R.id.btnMenu);
            // Hidden only when the row is first inflated; a recycled row keeps whatever visibility
            // it already had.
            holder.btnMenu.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.lessenId = curriculum_lessons.get(i).getLessonId();
        holder.lessonTitle.setText(curriculum_lessons.get(i).getLessonTitle());
        // The from_x string receives the read time first and the total time second, each given in
        // minutes to DateHelper.minuteToStrTime.
        holder.time.setText(mContext.getString(R.string.from_x, DateHelper.minuteToStrTime(curriculum_lessons.get(i).getTimeRead()), DateHelper.minuteToStrTime(curriculum_lessons.get(i).getTime())));
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, holder.btnMenu);
                popup.inflate(R.menu.edit_delete_menu);
                // Hides the first entry of edit_delete_menu, so the entries that depend on menu
                // order stay in step with that resource.
                popup.getMenu().getItem(0).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.btnEdit:
                                // Only btnEdit is handled; the listener's call receives the row's
                                // position in curriculum_lessons.
                                if (swipeListener != null)
                                    swipeListener.call(i);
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

    private class ViewHolder {
        int lessenId;
        TextView lessonTitle;
        TextView time;
        RippleImageView btnMenu;
    }
}
