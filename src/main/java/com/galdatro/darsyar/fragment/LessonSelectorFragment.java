/*
 * Shows a titleless dialog listing the current schedule's lessons and narrows the list as the user
 * types into the name field. The tapped lesson is reported through OnLessonSelected, and closing
 * the dialog after a pick is left to that listener.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.LessonAdapter;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.ui.EditText;

import java.util.ArrayList;

/**
 * {@link DialogFragment} subclass.
 */
public class LessonSelectorFragment extends DorfakDialogFragment {

    ArrayList<Lesson> lessons;

    private EditText txtLessonName;

    LessonAdapter lessonAdabter;

    private View rootView;

    public LessonSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_lesson_selector, container, false);

        // Called inside onCreateView, before the dialog's content view is set, which
        // requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);


        lessonAdabter = new LessonAdapter(dorfakActivity, false);
        // The listener is read at this moment, so setOnLessonSelected must be called before the
        // dialog is shown; a later call does not reach the adapter.
        lessonAdabter.setOnLessonSelected(onLessonSelected);
        ListView lvLesson = rootView.findViewById(R.id.lv);
        lvLesson.setAdapter(lessonAdabter);
        txtLessonName = rootView.findViewById(R.id.txtLessonName);

        //manage events
        txtLessonName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole current text to the adapter's filter on every change.
                lessonAdabter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lessons are loaded after the adapter and watcher are in place, then handed over with
        // setLessons.
        lessons = Lesson.getLessons(dorfakActivity);
        lessonAdabter.setLessons(lessons);

        return rootView;
    }


    public void setOnLessonSelected(OnLessonSelected onLessonSelected) {
        this.onLessonSelected = onLessonSelected;
    }

    private OnLessonSelected onLessonSelected;

    public interface OnLessonSelected {
        public void onLessonSelected(Lesson lesson);
    }
}
