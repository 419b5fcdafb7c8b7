/*
 * Shows a manual plan as an expandable list of days and their lessons. When not in show-only mode,
 * it also lets the user retitle the plan, pick start and end dates, edit or remove lessons, and
 * save. The plan travels as a string: newInstance stores manualPlan.toString() in the arguments,
 * and onCreateView rebuilds it with the ManualPlan string constructor, along with the isShow flag.
 * show(expandPosition) builds a fresh adapter from manualPlanDays after every lesson change.
 * save() validates the input, writes the plan through ManualPlan.insert or update, calls iDorfak1
 * with null and then dismisses.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.ShowManualPlanAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.ManualPlanDay;
import com.galdatro.darsyar.domain.ManualPlanLesson;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.LogHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class ShowManualPlanFragment extends DorfakDialogFragment {
    private static final String KEY_MANUAL_PLAN = "KEY_MANUAL_PLAN";
    private static final String KEY_MANUAL_PLAN_SHOW = "KEY_MANUAL_PLAN_SHOW";
    private ExpandableListView lvExp;
    private View rootview;
    private ArrayList<ManualPlanDay> manualPlanDays;
    private ShowManualPlanAdapter showManualPlanAdapter;
    private ManualPlan manualPlan;
    private RippleView btnSave;
    private RippleImageView imgBack;
    private MaterialEditText txtTitle;
    private RippleView btnSDate;
    private RippleView btnEDate;
    private int id;
    private String startDate;
    private String endDate;
    /**
     * When true the dialog is view-only: the save button is hidden and the flag is also passed to
     * the adapter. The argument read in onCreateView replaces this default.
     */
    private boolean isShow = true;

    /**
     * Both parameters must be non-null: manualPlan has toString called on it, and isShow is
     * unboxed for putBoolean.
     */
    public static ShowManualPlanFragment newInstance(ManualPlan manualPlan, Boolean isShow) {
        ShowManualPlanFragment fragment = new ShowManualPlanFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MANUAL_PLAN, manualPlan.toString());
        args.putBoolean(KEY_MANUAL_PLAN_SHOW, isShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_show_manual_plan, container, false);
        lvExp = rootview.findViewById(R.id.lvExp);
        txtTitle = rootview.findViewById(R.id.txtTitle);
        btnSave = rootview.findViewById(R.id.btnSave);
        imgBack = rootview.findViewById(R.id.imgBack);
        btnSDate = rootview.findViewById(R.id.btnSDate);
        btnEDate = rootview.findViewById(R.id.btnEDate);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Missing arguments, or a string the ManualPlan constructor throws on, lead to dismiss().
        try {
            if (getArguments() != null) {
                manualPlan = new ManualPlan(getArguments().getString(KEY_MANUAL_PLAN));
                isShow = getArguments().getBoolean(KEY_MANUAL_PLAN_SHOW);
            } else
                dismiss();
        } catch (Exception ex) {
            dismiss();
        }

        initToolbar(manualPlan.getName(), rootview, R.id.toolbar);

        txtTitle.setText(manualPlan.getName());
        // A plan with id 0 has not been stored yet, so both dates start at today's Persian date.
        // Because save() rejects equal dates, such a plan cannot be saved until one of the dates
        // is changed.
        if (manualPlan.getId() != 0) {
            startDate = manualPlan.getsDate();
            endDate = manualPlan.geteDate();
        } else {
            startDate = DateHelper.getPersianDate();
            endDate = DateHelper.getPersianDate();
        }
        // The first text joins the label and date with a newline. Later picker updates use the
        // lblSDate_x and lblEDate_x format strings instead.
        btnSDate.setText(getString(R.string.lblSDate) + "\n" + startDate);
        btnEDate.setText(getString(R.string.lblEDate) + "\n" + endDate);
        if (isShow)
            btnSave.setVisibility(View.GONE);
        else
            btnSave.setVisibility(View.VISIBLE);
        btnSDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current start date and writes the chosen string back
                // into startDate, which save() reads later. Nothing is stored until save() runs.
                DateTimePickerFragment dateTimePickerFragment = DateTimePickerFragment.newInstance(startDate, DateTimePickerFragment.DATE_TYPE);
                dateTimePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String date) {
                        startDate = date;
                        btnSDate.setText(getString(R.string.lblSDate_x, startDate));
                    }
                });
                dateTimePickerFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        btnEDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the start-date picker, but for endDate and the end button's label.
                DateTimePickerFragment dateTimePickerFragment = DateTimePickerFragment.newInstance(endDate, DateTimePickerFragment.DATE_TYPE);
                dateTimePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String date) {
                        endDate = date;
                        btnEDate.setText(getString(R.string.lblEDate_x, endDate));
                    }
                });
                dateTimePickerFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        // -1 is not a valid group index. Later calls pass the index of the group just edited, so
        // the adapter can reopen that group.
        show(-1);
        setHasOptionsMenu(true);
        return rootview;
    }

    private void save() {
        String manualPlanTitle = txtTitle.getText().toString();
        // The checks run in order, and the first failure shows its message and returns without
        // writing: empty title, then equal dates, then a start after the end.
        if (manualPlanTitle.isEmpty()) {
            showErrorMessage(R.string.enter_title);
            return;
        }
        // compareTo compares the displayed date strings character by character. Zero means the
        // strings are identical, and a positive result means the start sorts after the end; only a
        // strictly smaller start passes.
        if (startDate.compareTo(endDate) == 0) {
            showErrorMessage(R.string.sdate_equal_edate_msg);
            return;
        } else if (startDate.compareTo(endDate) > 0) {
            showErrorMessage(R.string.input_date_wrong_msg);
            return;
        }

        // The days are taken from the adapter and set on manualPlan, so the compact form written
        // below is built from the adapter's list.
        ArrayList<ManualPlanDay> manualPlanDayList = showManualPlanAdapter.getManualPlanDays();
        manualPlan.setManualPlanDays(manualPlanDayList);
        // The digit conversion applies only to the values written; startDate and endDate keep
        // their displayed form.
        String sDate = StringHelper.toEnglishNumber(startDate);
        String eDate = StringHelper.toEnglishNumber(endDate);
        // A non-zero plan id updates that stored plan, and 0 inserts a new one with the same
        // fields.
        if (manualPlan.getId() != 0)
            ManualPlan.update(dorfakActivity, manualPlan.getId(), manualPlanTitle, sDate, eDate, manualPlan.getCompactManualPlanDays());
        else
            ManualPlan.insert(dorfakActivity, manualPlanTitle, sDate, eDate, manualPlan.getCompactManualPlanDays());

        iDorfak1.call(null);
        dismiss();
    }

    protected void show(int expandPosition) {
        // The list starts empty so that if getManualPlanDays throws, the adapter gets no days. The
        // error is only logged.
        manualPlanDays = new ArrayList<>();
        try {
            manualPlanDays = manualPlan.getManualPlanDays();
        } catch (Exception e) {
            LogHelper.e(e);
        }

        // A new adapter is built and set on every call, so each refresh replaces the whole list
        // contents.
        showManualPlanAdapter = new ShowManualPlanAdapter(dorfakActivity, manualPlanDays, isShow);
        showManualPlanAdapter.setExpandGroupPosition(expandPosition);
        showManualPlanAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onDelete(int position) {

            }

            @Override
            public void onUpdate(int position) {

            }

            @Override
            public void onShow(int position) {

            }

            @Override
            public void onDelete(int groupPosition, int childPosition) {
                // Stale positions are ignored. For example, with 3 days, groupPosition 3 returns
                // before any dialog opens; the same applies to a childPosition at or past that
                // day's lesson count.
                if (manualPlanDays.size() <= groupPosition)
                    return;
                if (manualPlanDays.get(groupPosition).getManualPlanLessons().size() <= childPosition)
                    return;
                id = manualPlanDays.get(groupPosition).getManualPlanLessons().get(childPosition).getId();
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                // Yes removes the lesson object from its day's list and rebuilds the view with
                // that day reopened. This handler writes nothing to storage; that waits for
                // save().
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        manualPlanDays.get(groupPosition).getManualPlanLessons().remove(manualPlanDays.get(groupPosition).getManualPlanLessons().get(childPosition));
                        showMessage(R.string.delete_msg);
                        show(groupPosition);
                    }
                });
                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });

                materialDialog.setMessage(R.string.confirm_delete_msg).show();
            }

            @Override
            public void onUpdate(int groupPosition, int childPosition) {
                if (manualPlanDays.size() <= groupPosition)
                    return;
                if (manualPlanDays.get(groupPosition).getManualPlanLessons().size() <= childPosition)
                    return;
                // The lesson object itself is kept so the callback can change it in place, leaving
                // it in the same slot of the day's list.
                final ManualPlanLesson manualPlanLesson = manualPlanDays.get(groupPosition).getManualPlanLessons().get(childPosition);
                ManualPlanningDialogFragment manualPlanningDialogFragment = ManualPlanningDialogFragment.newInstance(manualPlanLesson, true);
                manualPlanningDialogFragment.setiDorfak1(new IDorfak1() {
                    @Override
                    public void call(Object s) {
                        try {
                            // The dialog's result is parsed from its toString into a temporary
                            // lesson, and only lesson, description and minutes are copied over. If
                            // parsing throws, the stack trace is printed and the list is not
                            // redrawn.
                            ManualPlanLesson tmpManualPlanLesson = new ManualPlanLesson(s.toString());
                            manualPlanLesson.setLesson(tmpManualPlanLesson.getLesson());
                            manualPlanLesson.setDescription(tmpManualPlanLesson.getDescription());
                            manualPlanLesson.setMinutes(tmpManualPlanLesson.getMinutes());
                            show(groupPosition);
                        } catch (Exception pex) {
                            pex.printStackTrace();
                        }
                    }
                });
                manualPlanningDialogFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        lvExp.setAdapter(showManualPlanAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the menu's first item before the base class handles the menu. The menu must
        // already hold at least one item, or getItem(0) throws.
        MenuItem saveItem = menu.getItem(0);
        saveItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
