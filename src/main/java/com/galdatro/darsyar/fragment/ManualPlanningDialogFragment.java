/*
 * Edits one timed entry of a manual plan: either study time tied to a lesson or rest time without
 * one, with a length in minutes and a description. The entry arrives as a string argument parsed
 * into ManualPlanLesson. In edit mode its lesson, tab, time and description fill the form;
 * otherwise the first schedule lesson is preset. LessonSelectorFragment and DateTimePickerFragment
 * write back into the shared fields selectedLesson and selectedTime, and the study and rest radio
 * buttons set TAB. Save builds a new entry from those fields and passes its string form to
 * iDorfak1 before dismissing.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlanLesson;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ManualPlanningDialogFragment extends DorfakDialogFragment {
    /**
     * Argument keys for the entry's string form and the edit flag.
     */
    private static final String KEY_MANUAL_PLAN_LESSON = "KEY_MANUAL_PLAN_LESSON";
    private static final String KEY_MANUAL_PLAN_EDIT = "KEY_MANUAL_PLAN_EDIT";

    private TextView tvTitle;
    private MaterialEditText txtTime;
    private MaterialEditText txtLessonName;
    private MaterialEditText txtDescription;
    private RippleView btnLessonName;
    private RippleView btnSave;
    private RippleView btnTime;
    private FrameLayout flStudy;
    private RadioButton btnRest, btnStudy;


    /**
     * TAB always holds one of these two values.
     */
    private final int TAB_STUDY = 0;
    private final int TAB_REST = 1;
    /**
     * Starts on the study tab; initTab applies the current value to the radio buttons and the
     * study panel.
     */
    private int TAB = TAB_STUDY;

    private Lesson selectedLesson;
    /**
     * Length of the entry in minutes; 60 is the preset for a new entry.
     */
    private int selectedTime = 60;


    /**
     * Starts as an empty entry, so the form code below has an object even without arguments.
     */
    private ManualPlanLesson manualPlanLesson = new ManualPlanLesson();
    private boolean isEdit = false;

    public ManualPlanningDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Both manualPlanLesson and edit must be non-null: manualPlanLesson.toString() needs an object,
     * and putBoolean unboxes edit.
     */
    public static ManualPlanningDialogFragment newInstance(ManualPlanLesson manualPlanLesson, Boolean edit) {
        ManualPlanningDialogFragment fragment = new ManualPlanningDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MANUAL_PLAN_LESSON, manualPlanLesson.toString());
        args.putBoolean(KEY_MANUAL_PLAN_EDIT, edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_manual_planning_dialog, container, false);

        tvTitle = view.findViewById(R.id.tvTitle);

        txtTime = view.findViewById(R.id.txtTime);
        txtLessonName = view.findViewById(R.id.txtLessonName);
        txtDescription = view.findViewById(R.id.txtDescription);

        btnLessonName = view.findViewById(R.id.btnLessonName);
        btnSave = view.findViewById(R.id.btnSave);
        btnTime = view.findViewById(R.id.btnTime);
        btnRest = view.findViewById(R.id.btnRest);
        btnStudy = view.findViewById(R.id.btnStudy);
        flStudy = view.findViewById(R.id.flStudy);

        // Removing the key listener stops typing in the lesson field; its text changes only
        // through the lesson selector or the presets below.
        txtLessonName.setKeyListener(null);

        //init arguments
        try {
            // If parsing throws, dismiss() is requested, but the rest of this method still runs
            // with the default entry and isEdit false.
            if (getArguments() != null) {
                manualPlanLesson = new ManualPlanLesson(getArguments().getString(KEY_MANUAL_PLAN_LESSON));
                isEdit = getArguments().getBoolean(KEY_MANUAL_PLAN_EDIT);
            }
        } catch (Exception ex) {
            dismiss();
        }


        //get possible lessons
        ArrayList<Lesson> lessons = Lesson.getLessons(dorfakActivity);
        // With no lessons a new entry gets nothing preset, and selectedLesson stays null. An edited
        // entry still loads its tab, time and description.
        if (lessons.size() > 0 || isEdit) {
            if (isEdit) {
                if (manualPlanLesson.getLesson().getName() == null)
                    TAB = TAB_REST;
                // Looks for the schedule lesson with the entry's id. A null name marks a rest
                // entry and ends the loop on the first pass. If no id matches, selectedLesson
                // stays null, the name field stays empty and TAB keeps its value.
                for (int i = 0; i < lessons.size(); i++) {
                    if (manualPlanLesson.getLesson().getName() != null && manualPlanLesson.getLesson().getId() == lessons.get(i).getId()) {
                        selectedLesson = lessons.get(i);
                        txtLessonName.setText(lessons.get(i).getName());
                        TAB = TAB_STUDY;
                        break;
                    } else if (manualPlanLesson.getLesson().getName() == null) {
                        TAB = TAB_REST;
                        break;
                    }
                }
                initTab();
                //set exist time
                // Convert Minute To Hours , Minutes
                txtTime.setText(DateHelper.minuteToStrTime(manualPlanLesson.getMinutes()));
                // selectedTime takes the stored minutes; the styled setText on txtTime further
                // down replaces the text set just above.
                selectedTime = manualPlanLesson.getMinutes();
                //set Description
                txtDescription.setText(manualPlanLesson.getDescription());
            } else {
                // This branch runs only when lessons is non-empty, so the first lesson exists and
                // becomes the preset for a new entry.
                selectedLesson = lessons.get(0);
                txtLessonName.setText(lessons.get(0).getName());
            }


        }


        btnStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAB = TAB_STUDY;
                initTab();
            }
        });
        btnRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAB = TAB_REST;
                initTab();
            }
        });

        //manage lesson selector
        btnLessonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh selector is made on each click. Its listener is set before show(),
                // because LessonSelectorFragment passes it to its adapter in onCreateView. The
                // pick both updates selectedLesson and closes the selector.
                final LessonSelectorFragment lessonSelectorFragment = new LessonSelectorFragment();
                lessonSelectorFragment.setOnLessonSelected(new LessonSelectorFragment.OnLessonSelected() {
                    @Override
                    public void onLessonSelected(Lesson lesson) {
                        selectedLesson = lesson;
                        txtLessonName.setText(lesson.getName());
                        lessonSelectorFragment.dismiss();
                    }
                });
                lessonSelectorFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });


        // manage hours selector
        txtTime.setText(DateHelper.minuteToHoureMinuteStyledString(selectedTime));
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerFragment dateTimePickerFragment = DateTimePickerFragment.newInstance(DateHelper.minuteToStrTime(selectedTime), DateTimePickerFragment.TIME_TYPE);
                dateTimePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String dateTime) {
                        // Turns the picker's "hours:minutes" text into minutes; for example,
                        // "1:30" gives 1 * 60 + 30 = 90, and a part that is not a number throws
                        // NumberFormatException.
                        selectedTime = (Integer.parseInt(dateTime.split(":")[0]) * 60) + Integer.parseInt(dateTime.split(":")[1]);
                        txtTime.setText(DateHelper.minuteToHoureMinuteStyledString(selectedTime));
                    }
                });
                dateTimePickerFragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the rest tab any picked lesson is replaced by a blank Lesson before saving;
                // on the study tab selectedLesson may still be null if no lesson was ever set.
                if (TAB == TAB_REST)
                    selectedLesson = new Lesson();

                ManualPlanLesson lesson = new ManualPlanLesson();
                lesson.setMinutes(selectedTime);
                lesson.setLesson(selectedLesson);
                lesson.setDescription(txtDescription.getText().toString());
                // A new ManualPlanLesson is built, so the manualPlanLesson from the arguments is
                // left unchanged; the caller receives only the string form.
                iDorfak1.call(lesson.toString());
                dismiss();
            }
        });
        return view;
    }

    /**
     * INVISIBLE hides the study panel but keeps its space in the layout, so the dialog does not
     * change size between tabs.
     */
    private void initTab() {
        (TAB == TAB_REST ? btnRest : btnStudy).setChecked(true);
        if (TAB == TAB_STUDY) {
            flStudy.setVisibility(View.VISIBLE);
        } else if (TAB == TAB_REST) {
            flStudy.setVisibility(View.INVISIBLE);
        }
    }

}
