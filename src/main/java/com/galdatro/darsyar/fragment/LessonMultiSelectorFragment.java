/*
 * Shows a dialog list of lessons where the user ticks several and confirms. The lessons arrive as
 * a string argument that is parsed back in onCreateView; when none arrive or parsing fails, the
 * current schedule's lessons are loaded instead. Optional ids tick matching lessons up front. The
 * adapter reports each tick change through its listener, which keeps a running count on screen.
 * Accept passes adapter.getSelected() on and then dismisses, while the back button dismisses
 * without reporting anything.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.LessonMultiSelectorAdapter;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

/**
 * Dialog for selecting several lessons. The result is delivered to the
 * {@link LessonMultiSelectorFragment.OnFragmentInteractionListener} set via
 * {@link #setmListener(OnFragmentInteractionListener)}.
 */
public class LessonMultiSelectorFragment extends DorfakDialogFragment {


    /**
     * Argument keys: LESSONS holds the lesson list as a string, LESSONS_IDS the ids to pre-tick,
     * and IS_FILTER whether an empty selection may be accepted.
     */
    private static final String LESSONS = "LESSONS";
    private static final String LESSONS_IDS = "LESSONS_IDS";
    private static final String IS_FILTER = "IS_FILTER";

    private int id=0;
    private boolean isFilter=false;
    /**
     * Running count of ticked lessons shown in viewCount; it is seeded from the adapter after
     * setup and then moved by each onSelect value.
     */
    public int lessonCount=0;
    /**
     * Stays null unless the arguments carry LESSONS_IDS.
     */
    ArrayList<Integer> lessonIds=null;

    LessonMultiSelectorAdapter adapter;
    ArrayList<Lesson> lessons;
    private OnFragmentInteractionListener mListener;

    ListView list;
    TextView viewCount;
    RippleImageView imgBack;
    RippleView btnAccept;

    public LessonMultiSelectorFragment() {
        // Required empty public constructor
    }

    /**
     * Only the listener held at the moment accept is pressed receives the result; with none set,
     * accept just dismisses.
     */
    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param lessons Parameter 1.
     * @return A new instance of fragment LessonMultiSelectorFragment.
     */
    public static LessonMultiSelectorFragment newInstance(ArrayList<Lesson> lessons) {
        LessonMultiSelectorFragment fragment = new LessonMultiSelectorFragment();
        Bundle args = new Bundle();
        // The list travels as its toString() text and is read back with Lesson.getList in
        // onCreateView.
        args.putString(LESSONS, lessons.toString());
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Also stores the ids whose lessons start ticked, and the filter flag that lets accept go
     * through with nothing selected.
     */
    public static LessonMultiSelectorFragment newInstance(ArrayList<Lesson> lessons, ArrayList<Integer> ids,boolean isFilter) {
        LessonMultiSelectorFragment fragment = new LessonMultiSelectorFragment();
        Bundle args = new Bundle();
        args.putString(LESSONS, lessons.toString());
        args.putIntegerArrayList(LESSONS_IDS, ids);
        args.putBoolean(IS_FILTER, isFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lesson_multi_selector, container,false);
        list = view.findViewById(R.id.listview);
        viewCount = view.findViewById(R.id.viewCount);
        imgBack = view.findViewById(R.id.imgBack);
        btnAccept = view.findViewById(R.id.btnAccept);

        //init lessons
        if (getArguments() != null&&getArguments().containsKey(LESSONS)) {
            // If parsing throws, the error is only logged and lessons stays null. The check below
            // then loads the current schedule's lessons instead.
            try {
                lessons = Lesson.getList(getArguments().getString(LESSONS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //get lessons ids
        if (getArguments() != null&&getArguments().containsKey(LESSONS_IDS)) {
            lessonIds = getArguments().getIntegerArrayList(LESSONS_IDS);
        }
        //get is filter
        if (getArguments() != null&&getArguments().containsKey(IS_FILTER)) {
            isFilter = getArguments().getBoolean(IS_FILTER);
        }
        //check input lessons
        if (lessons==null||lessons.size() == 0) {
            //load the current schedule's lessons
            lessons = Lesson.getLessons(dorfakActivity);
        }
        //check if there are any selected lessons as a default
        if (lessonIds!=null&&lessonIds.size()>0) {
            // Ticks every lesson whose id appears in lessonIds. The inner break stops at the first
            // match, so repeated ids change nothing, and lessons without a match keep their
            // current checked state.
            for (Lesson l:lessons){
                for (Integer lessonId:lessonIds){
                    if (l.getId()==lessonId){
                        l.setChecked(true);
                        break;
                    }
                }
            }
        }
        adapter = new LessonMultiSelectorAdapter(dorfakActivity, lessons);
        adapter.setLessonSelectorListener(new LessonMultiSelectorAdapter.LessonSelectorListener() {
            @Override
            public void onSelect(int value) {
                // Adds the adapter's reported value to the count and refreshes the label; for
                // example, a count of 2 and a value of 1 give 3, shown as "3 " followed by the
                // lesson string.
                lessonCount+=value;
                viewCount.setText(lessonCount+" "+getString(R.string.lesson));
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Lesson> selectedLessons= adapter.getSelected();
                // In filter mode accept always reports and closes, even with nothing ticked, and
                // then passes false as isChange; otherwise an empty selection shows an error and
                // keeps the dialog open.
                if (isFilter){
                    if (mListener != null) {
                        mListener.onSelected(selectedLessons, selectedLessons.size()>0);
                    }
                    dismiss();
                }else if (selectedLessons.size()>0){
                    if (mListener != null) {
                        // isChange is always true here, because this branch only runs with a
                        // non-empty selection.
                        mListener.onSelected(selectedLessons, selectedLessons.size()>0);
                    }
                    dismiss();
                }else {
                    showErrorMessage(R.string.lessonSelect);
                }

            }
        });
        // Read after the ticks above were applied, so lessons pre-selected by id are counted
        // before the first label is drawn.
        lessonCount=adapter.getSelectedCount();
        list.setAdapter(adapter);
        viewCount.setText(lessonCount+" "+getString(R.string.lesson));
        //init lessons
        if (getArguments() != null&&getArguments().containsKey(LESSONS)) {
            try {
                lessons = Lesson.getList(getArguments().getString(LESSONS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }


    /**
     * Receives the lessons selected in this dialog.
     */
    public interface OnFragmentInteractionListener {
        public void onSelected(ArrayList<Lesson> lessons, boolean isChange);
    }

}
