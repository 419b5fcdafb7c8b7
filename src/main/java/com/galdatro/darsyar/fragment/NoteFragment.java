/*
 * A note-list screen with one sliding input panel that is used to view, edit and create notes.
 * onCreateView finds the views and wires the list adapter's callbacks, the date and time pickers
 * and the save button. The shared id field chooses between insert and update when saving. show
 * reloads every note from Note.getNotes into the adapter and toggles the empty-list placeholder.
 * clear resets the form, and is called whenever the panel opens, is cancelled, or a save or delete
 * completes.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.NoteAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.darsyar.helper.AnimationHelper;
import com.galdatro.darsyar.helper.ExceptionHelper;
import com.galdatro.darsyar.ui.ListView;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class NoteFragment extends VTFragment {
    /**
     * Kept so that hideShowNoData and the save handler can look up views after onCreateView
     * returns.
     */
    private View rootview;
    private SnackBarItem.Builder snackBarBuilder;


    private View viewBG;
    private ScrollView vgInput;
    private MaterialEditText txtBody;
    private MaterialEditText txtTitle;
    private MaterialEditText txtTime;
    private MaterialEditText txtDate;
    private RippleView btnSave;
    private RippleView btnTime;
    private RippleView btnDate;
    private CheckBox cbRemember;
    private NoteAdapter adapter;
    /**
     * Zero means the panel is creating a new note. Any other value is the id of the note last
     * opened by onShow, onUpdate or onDelete. clear puts it back to 0.
     */
    public int id=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview= inflater.inflate(R.layout.fragment_note,container,false);
        txtTime= rootview.findViewById(R.id.txtTime);
        txtBody= rootview.findViewById(R.id.txtBody);
        txtDate= rootview.findViewById(R.id.txtDate);
        txtTitle= rootview.findViewById(R.id.txtTitle);
        btnDate= rootview.findViewById(R.id.btnDate);
        btnTime= rootview.findViewById(R.id.btnTime);

        txtTitle.setTypeface(UIHelper.getFace(dorfakActivity));
        txtBody.setTypeface(UIHelper.getFace(dorfakActivity));
        txtTime.setTypeface(UIHelper.getFace(dorfakActivity));
        txtDate.setTypeface(UIHelper.getFace(dorfakActivity));
        // With no key listener the time and date fields cannot be typed into. Their text is set
        // only in code or by the picker callbacks below.
        txtTime.setKeyListener(null);
        txtDate.setKeyListener(null);
        final LinearLayout llDateTime= rootview.findViewById(R.id.vgDateTime);

        cbRemember=rootview.findViewById(R.id.cbRemember);
        // Checking the box animates the date/time row into view and unchecking hides it. Its
        // checked state also decides whether a reminder date and time are saved.
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    AnimationHelper.showAnim(dorfakActivity,llDateTime);
                } else {
                    AnimationHelper.hideAnim(dorfakActivity,llDateTime);
                }
            }
        });


        btnSave = rootview.findViewById(R.id.btnSave);
        viewBG = rootview.findViewById(R.id.viewBG);
        vgInput = rootview.findViewById(R.id.vgInput);


        View fab = rootview.findViewById(R.id.btnAdd);
        // Both callbacks clear the form, so opening or cancelling the input panel always starts
        // from an empty new-note state with id 0.
        UIHelper.initInputView(dorfakActivity.getApplicationContext(),rootview,fab,new UIHelper.IInputBox() {
            @Override
            public void onCancel() {
                clear();
            }

            @Override
            public void onShow() {
                clear();
            }
        });
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity)
                .setFloatingActionButton(fab);
        ListView lv = rootview.findViewById(R.id.lv);
        adapter = new NoteAdapter(dorfakActivity);

        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onShow(int position) {
                // Read-only view of the tapped note. The fields are filled and then disabled, and
                // the picker and save buttons are hidden. This differs from onUpdate only in those
                // enabled and visibility flags.
                id = adapter.getItem(position).getId();
                txtBody.setText(adapter.getItem(position).getBody());
                txtTitle.setText(adapter.getItem(position).getTitle());
                // A non-empty remember date marks a note that has a reminder. The row and checkbox
                // are shown checked. Otherwise the row is hidden and the box unchecked, and the
                // date and time fields keep whatever text they had.
                if(adapter.getItem(position).getRememberDate().length()>0){
                    txtDate.setText(adapter.getItem(position).getRememberDate());
                    txtTime.setText(adapter.getItem(position).getRememberTime());
                    llDateTime.setVisibility(View.VISIBLE);
                    cbRemember.setChecked(true);
                }else{
                    llDateTime.setVisibility(View.GONE);
                    cbRemember.setChecked(false);
                }
                viewBG.setVisibility( View.VISIBLE );
                vgInput.setVisibility( View.VISIBLE );
                txtBody.setEnabled(false);
                txtTitle.setEnabled(false);
                txtTime.setEnabled(false);
                txtDate.setEnabled(false);
                cbRemember.setEnabled(false);
                btnTime.setVisibility(View.GONE);
                btnDate.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG , vgInput);
            }

            @Override
            public void onUpdate(int position) {
                // Same field loading as onShow, but every input stays enabled and the save button
                // is visible. Saving then goes down the update branch because id is non-zero.
                id = adapter.getItem(position).getId();
                txtBody.setText(adapter.getItem(position).getBody());
                txtTitle.setText(adapter.getItem(position).getTitle());
                if(adapter.getItem(position).getRememberDate().length()>0){
                    txtDate.setText(adapter.getItem(position).getRememberDate());
                    txtTime.setText(adapter.getItem(position).getRememberTime());
                    llDateTime.setVisibility(View.VISIBLE);
                    cbRemember.setChecked(true);
                }else{
                    llDateTime.setVisibility(View.GONE);
                    cbRemember.setChecked(false);
                }
                viewBG.setVisibility( View.VISIBLE );
                vgInput.setVisibility( View.VISIBLE );
                txtBody.setEnabled(true);
                txtTitle.setEnabled(true);
                txtTime.setEnabled(true);
                txtDate.setEnabled(true);
                cbRemember.setEnabled(true);
                btnTime.setVisibility(View.VISIBLE);
                btnDate.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG , vgInput);
            }

            @Override
            public void onUpdate(int position, int subId) {

            }
            @Override
            public void onDelete(int position) {
                // The id is stored in the field so the confirm handler can use it later. If the
                // user answers no, the field keeps this id until the next clear.
                id = adapter.getItem(position).getId();
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                // The "yes" label sits on the negative-button slot, so this handler performs the
                // deletion. After deleting it reloads the list and clears the form, which resets
                // id to 0.
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        Note.delete(dorfakActivity.getApplicationContext(),id);
                        Toast.makeText(dorfakActivity,R.string.delete_msg,Toast.LENGTH_LONG).show();
                        show();
                        clear();
                    }
                });
                // The "no" label on the positive-button slot only closes the dialog and leaves the
                // note in place.
                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(R.string.confirm_delete_msg).show();
            }

            @Override
            public void onDelete(int position, int id) {

            }
        });
        lv.setAdapter(adapter);
        // The list is loaded before the form defaults are set. The time default of 08:00 and the
        // date default of DateHelper.getPersianDate() below apply only to the first display. clear
        // later resets the time but not the date.
        show();
        txtTime.setText("08:00");
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MIN5_TYPE selects the time picker
                DateTimePickerFragment dpf = DateTimePickerFragment.newInstance(txtTime.getText().toString(), DateTimePickerFragment.MIN5_TYPE);
                dpf.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String value) {
                        txtTime.setText(value);
                    }
                });
                // The current field text is passed in as the picker's starting value, and the
                // chosen value is written back to the same field.
                dpf.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });
        txtDate.setText(DateHelper.getPersianDate());
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DATE_TYPE selects the date picker
                DateTimePickerFragment dpf = DateTimePickerFragment.newInstance(txtDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);
                dpf.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String value) {
                        txtDate.setText(value);
                    }
                });
                dpf.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isValid()) {
                    View inputBackground =rootview.findViewById(R.id.viewBG);
                    long ret = 0;
                    // When the reminder box is unchecked, empty strings are stored for both date
                    // and time. That empty date is what onShow and onUpdate later read as "no
                    // reminder". Digits are normalised with StringHelper.toEnglishNumber before
                    // storage.
                    String time = cbRemember.isChecked() ? StringHelper.toEnglishNumber(txtTime.getText().toString()) : "";
                    String date = cbRemember.isChecked() ? StringHelper.toEnglishNumber(txtDate.getText().toString()) : "";
                    // id 0 inserts a new note. Any other value updates the note loaded by
                    // onUpdate.
                    if (id == 0) {
                        ret = Note.insert(dorfakActivity , txtTitle.getText().toString(), txtBody.getText().toString(), date, time);
                    } else {
                        ret = Note.update(dorfakActivity, id, txtTitle.getText().toString(), txtBody.getText().toString(), date, time);
                    }
                    // A negative return is an error code, which ExceptionHelper turns into a
                    // message together with the fixed label. On failure the panel stays open with
                    // the user's input intact. Zero or positive counts as success.
                    if (ret < 0) {
                        Toast.makeText(dorfakActivity, ExceptionHelper.getErrorMsg(ret, "یادداشت"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                        // On success the panel is hidden, the list reloaded and the form reset in
                        // that order. The keyboard is then closed for whichever view currently
                        // holds focus.
                        AnimationHelper.hideInputView(dorfakActivity, inputBackground, vgInput);
                        show();
                        clear();
                        UIHelper.hideKeyboard(dorfakActivity, dorfakActivity.getCurrentFocus());
                    }
                }
            }
        });

        return rootview;
    }

    /**
     * Only the title is required: a title made only of whitespace fails. The body and the reminder
     * fields are not checked.
     */
    protected boolean isValid() {
        if (txtTitle.getText().toString().trim().length() == 0) {
            Toast.makeText(dorfakActivity, R.string.note_title_is_empty, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Resets the title, body and time, and sets id to 0 so the next save inserts. It also
     * re-enables everything that onShow disabled. The date text and the checkbox's checked state
     * are not changed here.
     */
    protected void clear() {
        txtTime.setText("08:00");
        txtTitle.setText("");
        txtBody.setText("");
        id = 0;
        txtBody.setEnabled(true);
        txtTitle.setEnabled(true);
        txtTime.setEnabled(true);
        txtDate.setEnabled(true);
        cbRemember.setEnabled(true);
        btnTime.setVisibility(View.VISIBLE);
        btnDate.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter's notes with a fresh query result. The placeholder check runs right
     * after setNotes, so getCount already reflects the new data before the list redraws.
     */
    protected void show() {
        ArrayList<Note> notes =Note.getNotes(dorfakActivity);
        adapter.setNotes(notes);
        hideShowNoData();
        adapter.notifyDataSetChanged();
    }
    private void hideShowNoData() {
        ViewGroup noData= rootview.findViewById(R.id.noData);
        // With a count of 0 the noData group is shown, and with any notes it is hidden.
        if(adapter.getCount()>0){
            noData.setVisibility(View.GONE);
        }else{
            noData.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onBackPressed() {
        // While the input panel is fully visible, back closes it and returns false. Otherwise it
        // returns true and leaves the back press to the caller.
        if(viewBG.getVisibility()==View.VISIBLE && vgInput.getVisibility()==View.VISIBLE ){
            AnimationHelper.hideInputView(dorfakActivity,viewBG,vgInput);
            return false;
        }
        return true;
    }

}
