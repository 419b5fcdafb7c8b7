/*
 * Shows the lessons of one curriculum in a full-screen dialog and lets each lesson be edited.
 * newInstance stores the curriculum id in the arguments. onCreateView reads that id, loads the
 * curriculum for the toolbar title and sets up the list adapter, whose swipe callback opens
 * CurriculumLessonEditFragment for the swiped lesson. The list data is loaded by show(), which
 * runs on every onResume and again whenever the edit dialog reports an update, so the list is
 * fetched again rather than patched.
 */
package com.galdatro.darsyar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.CurriculumLessonAdapter;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumLesson;
import com.galdatro.domain.IDorfak1;

import java.util.ArrayList;

public class CurriculumLessonFragment extends DorfakDialogFragment {

    View rootView;
    private static final String ID_KEY = "ID_KEY";
    /**
     * Stays 0 when the arguments lack ID_KEY, and that 0 is then passed to Curriculum.getReport.
     */
    private int curriculumId = 0;
    ListView list;
    CurriculumLessonAdapter adapter;
    private Curriculum curriculum;

    public static CurriculumLessonFragment newInstance(int id) {
        final CurriculumLessonFragment fragment = new CurriculumLessonFragment();
        Bundle args = new Bundle();
        args.putInt(ID_KEY, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
       rootView = inflater.inflate(R.layout.activity_curriculum_lesson, container, false);
        if (getArguments() != null) {
            if (getArguments().containsKey(ID_KEY))
                curriculumId = getArguments().getInt(ID_KEY);
        }
        // Loaded before initToolbar because the toolbar title comes from it.
        curriculum = Curriculum.getReport(dorfakActivity, curriculumId);
        initToolbar(curriculum.getTitle(), rootView, R.id.toolbar);
        list=rootView.findViewById(R.id.listview);
        adapter=new CurriculumLessonAdapter(dorfakActivity);
        adapter.setSwipeListener(new IDorfak1() {
            @Override
            public void call(final Object value) {
                // The swipe callback delivers the row position as an Object, so it is parsed from
                // its string form before the lesson is looked up.
                int index= Integer.parseInt(value.toString());
                CurriculumLesson item= adapter.getItem(index);
                final CurriculumLessonEditFragment frg = CurriculumLessonEditFragment.newInstance(curriculumId,item.getLessonId());
                frg.setEditeCurricumLessonListener(new CurriculumLessonEditFragment.EditeCurricumLessonListener() {
                    @Override
                    public void onUpdate() {
                      // Fetches the whole list again after an edit so the row shows the saved
                      // values.
                      show();
                    }
                });
                frg.show(dorfakActivity.getSupportFragmentManager(), null);

            }
        });
        list.setAdapter(adapter);
        // Needed for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private  void show(){

        ArrayList<CurriculumLesson> curriculum_lessons=CurriculumLesson.getList(dorfakActivity,curriculumId);
        adapter.setCurriculum_lessons(curriculum_lessons);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Hides whatever item sits at position 0 when this runs, so the menu must already hold at
      // least one item.
      menu.getItem(0).setVisible(false);
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Setting both dimensions to MATCH_PARENT makes the dialog window fill the screen;
            // this runs in onStart, after the dialog and its window exist.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
