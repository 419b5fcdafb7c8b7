/*
 * A dialog for changing the minutes one lesson gets inside one curriculum. newInstance stores both
 * ids in the arguments. onCreateView reads them, loads the CurriculumLesson and shows its time,
 * and a number picker can replace that text with a whole-hour value. Save turns the text back into
 * minutes and writes it with CurriculumLesson.update, asking for confirmation first whenever the
 * value changed. It then notifies the optional EditeCurricumLessonListener and closes.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumLesson;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.TextView;
import com.galdatro.ui.materialdialog.MaterialDialog;

public class CurriculumLessonEditFragment extends DorfakDialogFragment {
    private static final String CURRICULUMID_KEY = "CURRICULUMID_KEY";
    private static final String LESSONID_KEY = "LESSONID_KEY";
    private int curriculumId;
    private int lessonId;

    public static CurriculumLessonEditFragment newInstance(int curriculumId, int lessonId) {
        CurriculumLessonEditFragment dialog = new CurriculumLessonEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CURRICULUMID_KEY, curriculumId);
        bundle.putInt(LESSONID_KEY, lessonId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The listener is optional. Both save paths check it for null before calling onUpdate.
     */
    public void setEditeCurricumLessonListener(EditeCurricumLessonListener editeCurricumLessonListener) {
        this.editeCurricumLessonListener = editeCurricumLessonListener;
    }

    private EditeCurricumLessonListener editeCurricumLessonListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_curriculum_lesson_edit, container, false);
        TextView viewLesson = rootView.findViewById(R.id.viewLesson);
        final TextView viewTime = rootView.findViewById(R.id.viewTime);

        // If an argument is missing, its id stays at the field default of 0.
        if (getArguments() != null) {
            if (getArguments().containsKey(CURRICULUMID_KEY)) {
                curriculumId = getArguments().getInt(CURRICULUMID_KEY);
            }
            if (getArguments().containsKey(LESSONID_KEY)) {
                lessonId = getArguments().getInt(LESSONID_KEY);
            }
        }
        // The row is loaded once here. The picker, the comparison and both save paths all use this
        // object's time as the original value.
        final CurriculumLesson curriculumLesson = CurriculumLesson.get(dorfakActivity, curriculumId, lessonId);
        viewLesson.setText(curriculumLesson.getLessonTitle());
        viewTime.setText(DateHelper.minuteToStrTime(curriculumLesson.getTime()));
        viewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is given the stored minutes, and also those minutes as whole hours by
                // integer division (150 gives 2).
                NumberPickerFragment timePickerDialog = NumberPickerFragment.newInstance(curriculumLesson.getTime(),
                        1,
                        curriculumLesson.getTime() / 60,
                        1,
                        getString(R.string.time),
                        getString(R.string.hour));
                timePickerDialog.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object number) {
                        viewTime.setText(getString(R.string.x_hour, number.toString()));
                    }
                });
                timePickerDialog.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        initToolbar(getString(R.string.time_edit)
                , rootView
                , R.id.toolbar);
        rootView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent curriculum is loaded to compare the edit against its total time.
                Curriculum curriculum = Curriculum.get(dorfakActivity, curriculumId, null);
                String timeStr = viewTime.getText().toString().replace(" " + getString(R.string.hour), "");
                // Hours become minutes. For example, "3 hour" becomes 180. The first text, the
                // stored time as hh:mm, keeps the stored minutes.
                final int time = timeStr.equals(DateHelper.minuteToStrTime(curriculumLesson.getTime()))
                        ? curriculumLesson.getTime() : Integer.parseInt(StringHelper.toEnglishNumber(timeStr)) * 60;
                // The total minus the old minutes plus the new minutes equals the total only when
                // the new minutes equal the old. For example, a total of 600 with old 120 and new
                // 180 gives 660, so the confirmation is shown.
                if (((curriculum.getTime() - curriculumLesson.getTime()) + time) == curriculum.getTime()) {
                    CurriculumLesson.update(dorfakActivity, curriculumId, lessonId, time);
                    if (editeCurricumLessonListener != null) {
                        editeCurricumLessonListener.onUpdate();
                    }
                    Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    // the curriculum total changes, so ask for confirmation first
                    final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                    materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                            // As on the direct path, confirming saves and dismisses this dialog.
                            CurriculumLesson.update(dorfakActivity, curriculumId, lessonId, time);
                            if (editeCurricumLessonListener != null) {
                                editeCurricumLessonListener.onUpdate();
                            }
                            Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    });
                    materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                        }
                    });
                    materialDialog.setMessage(R.string.are_you_curriculum_lesson).show();
                }
            }
        });
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // setHasOptionsMenu(true) makes the framework call onCreateOptionsMenu below.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the menu's first item before super runs. The menu must already hold at least one
        // item, or getItem throws.
        menu.getItem(0).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Called after either save path writes the new time, just before the dialog dismisses itself.
     */
    public interface EditeCurricumLessonListener {
        public void onUpdate();
    }

}
