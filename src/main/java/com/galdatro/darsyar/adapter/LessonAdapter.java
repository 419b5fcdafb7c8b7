/*
 * Lists lessons by name and coefficient and supports a case-insensitive name filter. It keeps the
 * shown list, lessons, apart from the full list, allLessons. When an OnLessonSelected callback is
 * set, tapping a row reports that lesson. When isSelectMode is true, each row shows an edit/delete
 * menu whose actions reach the AdapterListener with the lesson's index in the full list.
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
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.fragment.LessonSelectorFragment;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class LessonAdapter extends BaseAdapter {

    /**
     * Rows currently shown; filter clears and rebuilds it from allLessons.
     */
    ArrayList<Lesson> lessons = new ArrayList<>();
    ArrayList<Lesson> allLessons = new ArrayList<>();

    Context context;
    private boolean isSelectMode;
    private AdapterListener adapterListener;


    public LessonAdapter(Context c, boolean isSelectMode) {
        context = c;
        this.isSelectMode = isSelectMode;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    /**
     * Copies into fresh lists and does not notify, so the caller must call notifyDataSetChanged.
     * Any filter applied before is lost.
     */
    public void setLessons(ArrayList<Lesson> lessons) {
        this.lessons = new ArrayList<>();
        this.lessons.addAll(lessons);
        this.allLessons = new ArrayList<>();
        this.allLessons.addAll(lessons);
    }

    /**
     * Names shorter than the query are skipped before the substring test, since they cannot
     * contain it. For example, "ma" skips nothing of length 2 or more but keeps only "Math" of
     * "Math" and "Art". An empty query keeps every lesson, because every name contains "".
     * toLowerCase() here uses the default locale.
     */
    public void filter(CharSequence charText) {
        int textlength = charText.length();
        lessons.clear();
        for (Lesson lesson : allLessons) {
            if (textlength <= lesson.getName().length()) {
                if (lesson.getName().toLowerCase().contains(charText.toString().toLowerCase())) {
                    lessons.add(lesson);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, and not the Lesson at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.lesson_item, null);
            holder = new ViewHolder();
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtCoefficient = view.findViewById(R.id.txtCoefficient);
            holder.btnMenu = view.findViewById(R.id.btnMenu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Lesson lesson = lessons.get(i);
        holder.txtName.setText(lesson.getName());
        holder.txtCoefficient.setText(lesson.getCoefficientString());
        // In selector use, a row tap reports the lesson and the menu button is hidden. Listeners
        // are not cleared when the callback is absent, so a recycled row keeps any listener it
        // already had.
        if (onLessonSelected != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLessonSelected.onLessonSelected(lesson);
                }
            });
            holder.btnMenu.setVisibility(View.GONE);
        }
        // Checked after the selector branch, so isSelectMode shows the button again even when a
        // selection callback is set.
        if (isSelectMode) {
            holder.btnMenu.setVisibility(View.VISIBLE);
            holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, holder.btnMenu);
                    popup.inflate(R.menu.edit_delete_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.btnDelete:
                                    if (adapterListener != null) {

                                        // The position is the lesson's place in the list given to
                                        // setLessons, also while a filter is applied.
                                        adapterListener.onDelete(allLessons.indexOf(lesson));
                                    }
                                    break;
                                case R.id.btnEdit:
                                    if (adapterListener != null) {

                                        // indexOf finds the first entry equal by Lesson.equals, or
                                        // -1 if the lesson is no longer in allLessons.
                                        adapterListener.onUpdate(allLessons.indexOf(lesson));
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
        return view;
    }

    public static class ViewHolder {
        public TextView txtName;
        public TextView txtCoefficient;
        public RippleImageView btnMenu;

    }

    /**
     * Set before the list is shown, since getView reads it at bind time to pick the row's click
     * behaviour.
     */
    private LessonSelectorFragment.OnLessonSelected onLessonSelected;

    public void setOnLessonSelected(LessonSelectorFragment.OnLessonSelected onLessonSelected) {
        this.onLessonSelected = onLessonSelected;
    }
}
