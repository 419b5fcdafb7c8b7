/*
 * Lists the stored schedules and lets the user add, rename and delete them through an input panel
 * shown over the list. show() reloads the schedules from storage into the adapter and switches the
 * empty-state view. The adapter's delete and update callbacks and the save button all share the id
 * field: 0 means the next save inserts, and any other value means it renames that row. clear()
 * empties the name box and resets id to 0 after a save, after a successful delete, and whenever
 * the panel is opened or cancelled through the add button.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.ScheduleAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.helper.AnimationHelper;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class ScheduleFragment extends VTFragment {
    View rootview;
    RippleView btnSave;
    MaterialEditText txtName;
    ArrayList<Schedule> schedules;
    ScheduleAdapter adapter;
    /**
     * Holds the id of the row being edited. It is set by onUpdate and onDelete and reset to 0 by
     * clear(), and the save button reads it to choose between insert and update.
     */
    public int id = 0;
    private View viewBG;
    private LinearLayout vgInput;
    private SnackBarItem.Builder snackBarBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootview = inflater.inflate(R.layout.fragment_schedule, container, false);

        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));
        txtName = rootview.findViewById(R.id.txtName);
        viewBG = rootview.findViewById(R.id.viewBG);
        btnSave = rootview.findViewById(R.id.btnSave);
        vgInput = rootview.findViewById(R.id.vgInput);
        txtName.setTypeface(UIHelper.getFace(dorfakActivity));

        View viewAdd = rootview.findViewById(R.id.btnAdd);
        // Both callbacks call clear(), so a panel opened or cancelled through the add button
        // leaves an empty box and id 0, and the next save inserts.
        UIHelper.initInputView(dorfakActivity.getApplicationContext(), rootview, viewAdd, new UIHelper.IInputBox() {
            @Override
            public void onCancel() {
                clear();
            }

            @Override
            public void onShow() {
                clear();
            }
        });
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity).setFloatingActionButton(viewAdd);
        ListView lvSchedule = rootview.findViewById(R.id.lv);
        adapter = new ScheduleAdapter(dorfakActivity, true);
        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onDelete(int position) {
                // Deletion is refused unless more than one schedule exists. With a count of 1,
                // only the delete_stop_msg toast shows and no dialog opens.
                if (Schedule.getScheduleCount(dorfakActivity.getApplicationContext()) > 1) {
                    // The id is captured before the dialog opens because the click handler reads
                    // the field later. Choosing No leaves it set until clear() runs.
                    id = schedules.get(position).getId();
                    final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                    // The negative button carries the yes label and performs the delete. The
                    // positive button carries the no label and only dismisses the dialog.
                    materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                            long result = Schedule.delete(dorfakActivity.getApplicationContext(), id);
                            // Only a positive result reloads the list and resets id. A result of
                            // -70 or any other value leaves both as they were.
                            if (result > 0) {
                                Toast.makeText(dorfakActivity, R.string.delete_msg, Toast.LENGTH_LONG).show();
                                show();
                                clear();
                            } else if (result == -70) {
                                // -70: the current schedule can't be deleted
                                Toast.makeText(dorfakActivity, R.string.codnot_del_current_schedule, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(dorfakActivity, R.string.schedule, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();
                        }
                    });

                    materialDialog.setMessage(R.string.confirm_delete_msg).show();
                } else {
                    Toast.makeText(dorfakActivity, R.string.delete_stop_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUpdate(int position) {
                // position indexes the list last loaded by show(), the same list the adapter
                // displays.
                id = schedules.get(position).getId();
                // Opens the panel directly rather than through the add button's onShow, so id
                // stays set and the next save renames this row.
                txtName.setText(schedules.get(position).getName());
                viewBG.setVisibility(View.VISIBLE);
                vgInput.setVisibility(View.VISIBLE);
                AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG, vgInput);
            }

            @Override
            public void onShow(int position) {

            }

            @Override
            public void onDelete(int position, int id) {

            }

            @Override
            public void onUpdate(int position, int id) {

            }
        });
        lvSchedule.setAdapter(adapter);
        // This call must come after the adapter is created, because show() calls
        // adapter.setSchedule and reads adapter.getCount.
        show();
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty box stops here, with id unchanged and the panel still open.
                if (txtName.getText().length() == 0) {
                    Toast.makeText(dorfakActivity, R.string.empty_fild_msg, Toast.LENGTH_LONG).show();
                } else {
                    if (id == 0) {
                        Schedule.insert(dorfakActivity, txtName.getText().toString());
                    } else {
                        Schedule.update(dorfakActivity, id, txtName.getText().toString());
                    }
                    Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                    // After the write, the panel is hidden and the list is reloaded to show the
                    // change. Name and id are then reset so that a following save inserts again.
                    AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
                    show();
                    clear();
                    UIHelper.hideKeyboard(dorfakActivity, dorfakActivity.getCurrentFocus());
                }
            }
        });
        return rootview;
    }

    protected void clear() {
        txtName.setText("");
        id = 0;
    }

    /**
     * Reloads from storage and hands the same list to the adapter, so adapter positions index into
     * schedules.
     */
    protected void show() {
        schedules = Schedule.getSchedules(dorfakActivity);
        adapter.setSchedule(schedules);
        hideShowNoData();
    }

    private void hideShowNoData() {
        // This runs after setSchedule, so getCount reflects the list just loaded. The empty-state
        // group is shown only when that count is zero.
        ViewGroup vgNoData = rootview.findViewById(R.id.noData);
        if (adapter.getCount() > 0) {
            vgNoData.setVisibility(View.GONE);
        } else {
            vgNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only when both the backdrop and the input panel are visible does a back press hide the
        // panel and return false. In every other state it returns true and changes nothing.
        if (viewBG.getVisibility() == View.VISIBLE && vgInput.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
            return false;
        }
        return true;
    }

}
