/*
 * Shows one checkbox per lesson and keeps each tick as the checked flag on the Lesson objects
 * themselves. Each tick or untick reports +1 or -1 to a LessonSelectorListener so a caller can
 * keep a running count. getSelected and getSelectedCount scan the same list for checked lessons.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;

import java.util.ArrayList;

public class LessonMultiSelectorAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private ArrayList<Lesson> allLessons = new ArrayList<>();
    private LessonSelectorListener lessonSelectorListener;
    Context mContext;

    public LessonMultiSelectorAdapter(Context mContext, ArrayList<Lesson> allLessons) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // A shallow clone, so setChecked below changes the Lesson objects shared with the caller's
        // list.
        this.allLessons = (ArrayList<Lesson>) allLessons.clone();
    }

    public void setLessonSelectorListener(LessonSelectorListener lessonSelectorListener) {
        this.lessonSelectorListener = lessonSelectorListener;
    }

    @Override
    public int getCount() {
        return allLessons.size();
    }

    @Override
    public Lesson getItem(int i) {
        return allLessons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return allLessons.get(i).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lesson_multi_selector_item, null);
            holder.chkLesson = convertView.findViewById(R.id.chkLesson);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.id = allLessons.get(position).getId();
        holder.chkLesson.setText(allLessons.get(position).getName());
        // Sets the checkbox from the lesson's flag on every bind, so a recycled row never shows
        // the previous lesson's tick.
        holder.chkLesson.setChecked(allLessons.get(position).isChecked());
        holder.chkLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already switched its state when onClick runs, so isChecked gives
                // the new state. The listener is called without a null check, so
                // setLessonSelectorListener must come before any tap. It also runs before
                // setChecked: with two lessons checked, ticking a third calls onSelect(1) while
                // getSelectedCount still returns 2.
                if (holder.chkLesson.isChecked()) {
                    lessonSelectorListener.onSelect(1);
                    allLessons.get(position).setChecked(true);
                } else {
                    lessonSelectorListener.onSelect(-1);
                    allLessons.get(position).setChecked(false);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns a new list in display order that holds the same Lesson objects; an empty list means
     * nothing is checked.
     */
    public ArrayList<Lesson> getSelected() {
        ArrayList<Lesson> selectedLesson = new ArrayList<>();
        for (int i = 0; i < allLessons.size(); i++)
            if (allLessons.get(i).isChecked())
                selectedLesson.add(allLessons.get(i));
        return selectedLesson;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < allLessons.size(); i++)
            if (allLessons.get(i).isChecked())
                count++;
        return count;
    }

    public interface LessonSelectorListener {
        /**
         * count is a change of +1 or -1 per click, not the total number selected.
         */
        void onSelect(int count);
    }

    public class ViewHolder {
        int id;
        CheckBox chkLesson;
    }
}
