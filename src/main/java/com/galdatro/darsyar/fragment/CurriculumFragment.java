/*
 * Lists the stored curricula with a title search and hosts a slide-in form that both creates and
 * edits them. The list comes from Curriculum.getAll into a CurriculumAdapter. show() reloads it
 * and toggles the empty-state panel, and it runs on resume and after each save or delete. The
 * form's picker dialogs write into read-only fields, the lesson selector fills lessonIds, and the
 * save handler validates, converts hours to minutes and calls Curriculum.insert or update.
 * curriculumId, lessonIds, changelesson and hasSelected are shared form state: the edit action
 * loads them from a row and clear() resets them, so a zero curriculumId means a new curriculum.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.CurriculumAdapter;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumSwipeListener;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.helper.AnimationHelper;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class CurriculumFragment extends VTFragment {

    private View rootView;
    private View viewBG;
    private CurriculumAdapter adapter;
    private MaterialEditText etSDate;
    private MaterialEditText etEDate;
    private MaterialEditText etTime;
    private ScrollView vgInput;
    private ListView list;
    /**
     * Ids of the lessons chosen for the form. Each selection or edit load replaces the list rather
     * than adding to it, and insert and update receive it as it stands.
     */
    ArrayList<Integer> lessonIds = new ArrayList<>();
    private MaterialEditText txtTitle;
    private MaterialEditText txtSelectedLesson;
    private RippleView btnSDate;
    private RippleView btnEDate;
    private RippleView btnTime;
    private View fab;
    private SnackBarItem.Builder snackBarBuilder;
    /**
     * Set from the selector's hasChange report. For a new curriculum, save is refused until it is
     * true.
     */
    boolean changelesson = false;
    /**
     * True when the curriculum loaded for editing already had checked lessons. It lets an edit be
     * saved without reopening the selector.
     */
    boolean hasSelected = false;
    /**
     * Zero while creating. It holds the id of the row being edited after the edit action, and goes
     * back to zero in clear().
     */
    private int curriculumId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_curriculum, container, false);
        AdHolderTapsell.requestAd(dorfakActivity
                , rootView.findViewById(R.id.adContainer));
        viewBG = rootView.findViewById(R.id.viewBG);
        vgInput = rootView.findViewById(R.id.vgInput);
        etSDate = rootView.findViewById(R.id.etSDate);
        etEDate = rootView.findViewById(R.id.etEDate);
        etTime = rootView.findViewById(R.id.etTime);
        // The adapter starts with every stored curriculum. show() later swaps its data in place.
        ArrayList<Curriculum> curriculums = Curriculum.getAll(dorfakActivity);
        adapter = new CurriculumAdapter(dorfakActivity, curriculums);

        list = rootView.findViewById(R.id.listview);
        // The search field narrows the list by title on every keystroke.
        ((EditText) rootView.findViewById(R.id.txtSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity)
                .setFloatingActionButton(fab);

        txtTitle = rootView.findViewById(R.id.txtTitle);
        btnSDate = rootView.findViewById(R.id.btnSDate);
        btnEDate = rootView.findViewById(R.id.btnEDate);
        btnTime = rootView.findViewById(R.id.btnTime);
        txtSelectedLesson = rootView.findViewById(R.id.txtSelectedLesson);

        etSDate.setTypeface(UIHelper.getFace(dorfakActivity));
        etEDate.setTypeface(UIHelper.getFace(dorfakActivity));
        etTime.setTypeface(UIHelper.getFace(dorfakActivity));
        txtSelectedLesson.setTypeface(UIHelper.getFace(dorfakActivity));
        txtTitle.setTypeface(UIHelper.getFace(dorfakActivity));
        // With the key listeners removed, these fields can't be typed into. Their text then comes
        // only from the pickers, the selector or code, and the save parsing relies on that.
        etSDate.setKeyListener(null);
        etEDate.setKeyListener(null);
        etTime.setKeyListener(null);
        txtSelectedLesson.setKeyListener(null);


        btnSDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the field's current text and writes the chosen date back as
                // text. The end date button below does the same for etEDate.
                DateTimePickerFragment datePickerFragment = DateTimePickerFragment.newInstance(etSDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);
                datePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String date) {
                        etSDate.setText(date);
                    }
                });
                datePickerFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        btnEDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerFragment datePickerFragment = DateTimePickerFragment.newInstance(etEDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);
                datePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String date) {
                        etEDate.setText(date);
                    }
                });
                datePickerFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is chosen in hours. Save later turns the shown text back into minutes.
                NumberPickerFragment timePickerDialog = NumberPickerFragment.newInstance(
                        50,
                        10,
                        500,
                        10,
                        getString(R.string.lblTotalTime),
                        getString(R.string.hour));
                timePickerDialog.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object number) {
                        etTime.setText(getString(R.string.x_hour, number.toString()));
                    }
                });
                timePickerDialog.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        rootView.findViewById(R.id.btnSelectLesson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector gets every lesson, marked by whether it belongs to curriculumId,
                // along with the current lessonIds.
                LessonMultiSelectorFragment lessonMultiSelectorFragment = LessonMultiSelectorFragment.newInstance(
                        Lesson.getListWithSelected(dorfakActivity, curriculumId)
                        , lessonIds
                        , false);
                lessonMultiSelectorFragment.setmListener(new LessonMultiSelectorFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onSelected(ArrayList<Lesson> selectedLessons, boolean hasChange) {
                        StringBuilder sb = new StringBuilder();
                        // The callback rebuilds lessonIds from scratch and joins the names with
                        // commas. For example, Math and Physics give "Math,Physics," before
                        // trimming.
                        lessonIds = new ArrayList<>();
                        for (int i = 0; i < selectedLessons.size(); i++) {
                            lessonIds.add(selectedLessons.get(i).getId());
                            sb.append(selectedLessons.get(i).getName());
                            sb.append(",");
                        }

                        // This drops the trailing comma. If nothing is selected, the field is
                        // emptied, as lessonIds is.
                        if (sb.length() > 0) {
                            txtSelectedLesson.setText(sb.toString().substring(0, sb.toString().length() - 1));
                        } else {
                            txtSelectedLesson.setText("");
                        }
                        // Only hasChange is kept. Saving a new curriculum therefore depends on the
                        // selector reporting a change, not on lessonIds being non-empty.
                        changelesson = hasChange;
                    }
                });
                lessonMultiSelectorFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        rootView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, and the first failure shows a toast and stops: title,
                // lessons, dates, then, for edits, the time already read.
                if (txtTitle.getText().length() == 0) {
                    Toast.makeText(dorfakActivity, R.string.enter_title, Toast.LENGTH_LONG).show();
                    return;
                }
                // A new curriculum needs a change reported by the selector. An existing one passes
                // if it had lessons when loaded or if the selector reported a change.
                if ((curriculumId == 0 && !changelesson) ||
                        (curriculumId != 0 && !hasSelected && !changelesson)) {
                    Toast.makeText(dorfakActivity, R.string.lessonSelect, Toast.LENGTH_LONG).show();
                    return;
                }
                String sdate = etSDate.getText().toString();
                String edate = etEDate.getText().toString();
                // Dates are compared as plain strings, so the order is the character order of the
                // shown text. Equal dates are refused, and so is a start that sorts after the end.
                if (sdate.compareTo(edate) == 0) {
                    Toast.makeText(dorfakActivity, R.string.sdate_equal_edate_msg, Toast.LENGTH_LONG).show();
                    return;
                }
                if (sdate.compareTo(edate) > 0) {
                    Toast.makeText(dorfakActivity, R.string.input_date_wrong_msg, Toast.LENGTH_LONG).show();
                    return;
                }
                Curriculum curriculum = new Curriculum();
                curriculum.setId(curriculumId);
                curriculum.setTitle(txtTitle.getText().toString());
                // Both dates are saved after StringHelper.toEnglishNumber, the same conversion the
                // time text gets before parsing.
                curriculum.setsDate(StringHelper.toEnglishNumber(etSDate.getText().toString()));
                curriculum.seteDate(StringHelper.toEnglishNumber(etEDate.getText().toString()));
                // Strips the space and hour word that x_hour adds, leaving the number. For
                // example, "50 hour" gives "50", and parsing it and multiplying by 60 gives 3000
                // minutes. Any other leftover text makes parseInt throw.
                String timeStr = etTime.getText().toString().replace(" " + getString(R.string.hour), "");
                timeStr = StringHelper.toEnglishNumber(timeStr);
                int time = Integer.parseInt(timeStr) * 60;
                curriculum.setTime(time);
                int id;
                if (curriculumId == 0) {
                    id = Curriculum.insert(dorfakActivity, curriculum, lessonIds, changelesson);
                } else {
                    // An edit may not set the total below the minutes already read for this
                    // curriculum. For example, a 10 hour total (600) with 650 read is refused.
                    int sumTimeRead = Curriculum.getTimeRead(dorfakActivity, curriculumId, null);
                    if(curriculum.getTime()<sumTimeRead){
                        Toast.makeText(dorfakActivity, R.string.sumTimeRead, Toast.LENGTH_LONG).show();
                        return;
                    }
                    id = Curriculum.update(dorfakActivity, curriculum, lessonIds, changelesson);
                }


                // -1000 signals a duplicate curriculum
                if (id != -1000) {
                    Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                    // On success the form is hidden, the list is reloaded from storage, the form
                    // state is reset and the keyboard is closed. On a duplicate the form stays
                    // open with its input.
                    AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
                    show();
                    clear();
                    UIHelper.hideKeyboard(dorfakActivity, dorfakActivity.getCurrentFocus());
                } else {
                    Toast.makeText(dorfakActivity, R.string.duplicateData, Toast.LENGTH_LONG).show();
                }
            }
        });
        adapter.setSwipeListener(new CurriculumSwipeListener() {
            @Override
            public void onEdit(final int position) {
                // Editing asks for confirmation first. The yes-labelled button is set as the
                // negative button, and it does the loading.
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        Curriculum curriculum = adapter.getItem(position);
                        // curriculumId is set first, so the lesson lookup below and a later save
                        // both target this row.
                        curriculumId = curriculum.getId();
                        txtTitle.setText(curriculum.getTitle());
                        etSDate.setText(curriculum.getsDate());
                        etEDate.setText(curriculum.geteDate());
                        // Stored minutes are shown as whole hours by integer division. For
                        // example, 150 minutes shows as 2 hours, so saving without touching the
                        // time writes 120.
                        etTime.setText(getString(R.string.x_hour, String.valueOf(curriculum.getTime() / 60)));
                        ArrayList<Lesson> lessons = Lesson.getListWithSelected(dorfakActivity, curriculumId);
                        StringBuilder sb = new StringBuilder();
                        lessonIds = new ArrayList<>();
                        for (int i = 0; i < lessons.size(); i++) {
                            if (lessons.get(i).isChecked()) {
                                sb.append(lessons.get(i).getName());
                                sb.append(",");
                                // The list was emptied above, so it holds only this curriculum's
                                // lessons.
                                lessonIds.add(lessons.get(i).getId());
                            }
                        }
                        // hasSelected records whether any lesson was checked, which lets save
                        // accept the edit without the selector. With no checked lesson, the
                        // selected-lessons text is left as it was.
                        hasSelected = sb.toString().compareTo("") != 0;
                        if (sb.length() > 0) {
                            txtSelectedLesson.setText(sb.toString().substring(0, sb.toString().length() - 1));
                        }
                        // Both views are made visible before the animation runs, and onBackPressed
                        // checks both of them to tell whether the form is open.
                        viewBG.setVisibility(View.VISIBLE);
                        vgInput.setVisibility(View.VISIBLE);
                        AnimationHelper.showInputView(dorfakActivity, viewBG, vgInput);

                    }
                });
                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(R.string.are_you_sure_edit_total_time).show();
            }

            @Override
            public void onDelete(final int position) {
                // The item is read when the swipe fires, before the dialog opens, so the id
                // deleted is the one that was swiped.
                final Curriculum curriculum = adapter.getItem(position);
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        materialDialog.dismiss();
                        // After deleting, show() reloads the list and the empty-state panel.
                        Curriculum.delete(dorfakActivity, curriculum.getId());
                        show();
                    }
                });
                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(R.string.are_you_sure_delete_curriculum).show();
            }

            @Override
            public void onShow(int positon) {
                // onShow, onReport and onReportLesson each open a dialog fragment for the swiped
                // row's id.
                CurriculumLessonFragment lessonCurriculumFragment = CurriculumLessonFragment.newInstance(adapter.getItem(positon).getId());
                lessonCurriculumFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }

            @Override
            public void onReport(int position) {
                ReportByCurriculumIdPieChartFragment reportfragment = ReportByCurriculumIdPieChartFragment.newInstance(adapter.getItem(position).getId());
                reportfragment.show(dorfakActivity.getSupportFragmentManager(), null);

            }

            @Override
            public void onReportLesson(int position) {
                ReportCurriculumLessonBarChartFragment reportfragment = ReportCurriculumLessonBarChartFragment.newInstance(adapter.getItem(position).getId());
                reportfragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }


        });

        list.setAdapter(adapter);
        // fab is looked up only here, after the listeners above. initInputView receives it with
        // two callbacks that both call clear(), so cancelling or opening the form leaves it reset.
        fab = rootView.findViewById(R.id.addCurriculum);
        UIHelper.initInputView(dorfakActivity, rootView, fab, new UIHelper.IInputBox() {
            @Override
            public void onCancel() {
                clear();
            }

            @Override
            public void onShow() {
                clear();
            }
        });
        return rootView;
    }

    /**
     * This resets both dates to today and the time to 10 hours, and clears the edit id and
     * selection flags, and empties lessonIds.
     */
    protected void clear() {
        lessonIds = new ArrayList<>();
        // Both dates get the same current date, so save refuses them as equal until one is
        // changed.
        etSDate.setText(DateHelper.getPersianDate());
        etEDate.setText(DateHelper.getPersianDate());
        etTime.setText(dorfakActivity.getString(R.string.x_hour, String.valueOf(10)));
        txtTitle.setText("");
        txtSelectedLesson.setText("");
        curriculumId = 0;
        hasSelected = false;
        changelesson = false;
    }

    /**
     * Reloads every curriculum from storage into the adapter, then updates the empty-state panel
     * from the new count.
     */
    private void show() {
        ArrayList<Curriculum> curriculums = Curriculum.getAll(dorfakActivity);
        adapter.setDisolayCurriculums(curriculums);
        hideShowNoData();
    }

    /**
     * Shows the noData panel only when the adapter has no rows.
     */
    private void hideShowNoData() {
        ViewGroup vgNoData = rootView.findViewById(R.id.noData);
        if (adapter.getCount() > 0) {
            vgNoData.setVisibility(View.GONE);
        } else {
            vgNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the form is open, back closes it with the animation and returns false. Otherwise it
        // returns true.
        if (viewBG.getVisibility() == View.VISIBLE
                && vgInput.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // Reloading on each resume keeps the list in step with storage whenever the fragment comes
        // back.
        show();
        super.onResume();
    }
}
