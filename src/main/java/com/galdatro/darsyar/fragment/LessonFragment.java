/*
 * Lists the stored lessons and lets the user add, edit or delete them through a hidden input panel
 * made of viewBG and vgInput. After every successful change, show reloads all lessons through
 * Lesson.getLessons and refreshes the adapter. The field id is the shared state that decides what
 * Save does: 0 inserts a new lesson, and any other value updates that lesson. The adapter's edit
 * and delete callbacks set id, and clear resets it to 0. Save rejects an empty name, builds a
 * Lesson from the fields, and treats a negative result as an error code for ExceptionHelper.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.LessonAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.helper.AnimationHelper;
import com.galdatro.darsyar.helper.ExceptionHelper;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

/**
 * {@link Fragment} use to add Lesson or update and delete
 */
public class LessonFragment extends VTFragment {


    /**
     * Snapshot taken by the last show call; adapter positions index into this list.
     */
    private ArrayList<Lesson> lessons;
    private LessonAdapter adapter;
    private View rootview;
    private LinearLayout vgInput;
    private View viewBG;
    private Spinner spCoefficient;
    private MaterialEditText txtName;
    private MaterialEditText txtDifficultypercent;
    private RippleView btnDifficultypercent;
    /**
     * Set by the edit and delete callbacks and reset by clear.
     */
    private int id = 0;//if id = 0 then id is for insert
    private SnackBarItem.Builder snackBarBuilder;

    public LessonFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_lesson, container, false);
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));

        txtName = rootview.findViewById(R.id.txtName);
        btnDifficultypercent = rootview.findViewById(R.id.btnDifficultypercent);
        spCoefficient = rootview.findViewById(R.id.spCoefficient);
        txtDifficultypercent = rootview.findViewById(R.id.txtDifficultypercent);
        txtName.setTypeface(UIHelper.getFace(dorfakActivity));
        txtDifficultypercent.setTypeface(UIHelper.getFace(dorfakActivity));
        txtName.setTypeface(UIHelper.getFace(dorfakActivity));
        // With no key listener the field can't be typed into, so only the picker, clear or
        // onUpdate change it, keeping it an integer string for parseInt.
        txtDifficultypercent.setKeyListener(null);
        // A default of 1 matches the value clear restores.
        txtDifficultypercent.setText("1");
        btnDifficultypercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The picker is seeded with the field's current integer, and its choice is written
                // back to the field as text.
                NumberPickerFragment numberPickerFragment = NumberPickerFragment.newInstance(Integer.parseInt(txtDifficultypercent.getText().toString()), 1, 10, 1, getString(R.string.lblDifficultypercent));

                numberPickerFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object number) {
                        txtDifficultypercent.setText(number.toString());
                    }
                });
                numberPickerFragment.show(dorfakActivity.getSupportFragmentManager(),null);
            }
        });
        // Save stores the coefficient as spinner position + 1, so position 1 saves 2. onUpdate
        // selects position 0 for coefficient 1 and position 1 for any other value.
        spCoefficient.setRTL(false);
        ArrayAdapter<String> coefficientAdapter = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item, getResources().getStringArray(R.array.difficul_typercent));
        spCoefficient.setAdapter(coefficientAdapter);
        viewBG = rootview.findViewById(R.id.viewBG);
        vgInput = rootview.findViewById(R.id.vgInput);
        View btnAdd = rootview.findViewById(R.id.btnAdd);
        // Opening or cancelling the input box clears the fields and resets id to 0, so a panel
        // opened this way saves as an insert.
        UIHelper.initInputView(dorfakActivity.getApplicationContext(), rootview, btnAdd, new UIHelper.IInputBox() {
            @Override
            public void onCancel() {
                clear();
            }

            @Override
            public void onShow() {
                clear();
            }
        });
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity).setFloatingActionButton(btnAdd);
        ListView listView = rootview.findViewById(R.id.lv);
        this.adapter = new LessonAdapter(dorfakActivity, true);
        this.adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onDelete(int position) {
                // Positions beyond the current list are ignored, and the lesson's id is stored
                // before confirmation.
                if (lessons.size() <= position) return;
                id = lessons.get(position).getId();
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                // The "yes" label is on the negative button and performs the delete; the "no"
                // label on the positive button only closes the dialog.
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();

                        // A result above 0 counts as success: the list reloads and clear resets
                        // id. Any other result is turned into a message by ExceptionHelper.
                        long res = Lesson.delete(dorfakActivity.getApplicationContext(), id);
                        if (res > 0) {
                            Toast.makeText(dorfakActivity, R.string.delete_msg, Toast.LENGTH_LONG).show();
                            show();
                            clear();
                        } else {
                            Toast.makeText(dorfakActivity, ExceptionHelper.getErrorMsg(res, dorfakActivity.getString(R.string.lesson)), Toast.LENGTH_LONG).show();
                        }

                    }
                });

                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(R.string.confirm_delete_msg)
                        .show();
            }

            @Override
            public void onUpdate(int position) {
                // Copies the lesson into the fields and sets id, so the next Save updates that
                // lesson instead of inserting one.
                id = lessons.get(position).getId();
                txtName.setText(lessons.get(position).getName());
                txtDifficultypercent.setText(String.valueOf(lessons.get(position).getDifficultypercent()));
                if (lessons.get(position).getCoefficient() == 1)
                    spCoefficient.setSelection(0);
                else
                    spCoefficient.setSelection(1);
                viewBG.setVisibility(View.VISIBLE);
                vgInput.setVisibility(View.VISIBLE);
                AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG, vgInput);
            }

            @Override
            public void onDelete(int position, int type) {

            }

            @Override
            public void onShow(int position) {

            }

            @Override
            public void onUpdate(int position, int type) {

            }


        });
        listView.setAdapter(this.adapter);

        show();
        RippleView btnSave = rootview.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long res;
                // An empty name shows a message, and nothing is written.
                if (txtName.getText().length() == 0) {
                    Toast.makeText(dorfakActivity, R.string.empty_fild_msg, Toast.LENGTH_LONG).show();
                } else {

                    Lesson lesson = new Lesson();
                    // parseInt relies on the field holding only digits, which the picker, clear
                    // and onUpdate write.
                    lesson.setDifficultypercent(Integer.parseInt(txtDifficultypercent.getText().toString()));
                    lesson.setCoefficient(spCoefficient.getSelectedItemPosition() + 1);
                    lesson.setName(txtName.getText().toString());
                    lesson.setId(id);
                    if (id == 0)
                        res = Lesson.insert(dorfakActivity, lesson);
                    else
                        res = Lesson.update(dorfakActivity, lesson);
                    // A negative result is an error code turned into a message. Otherwise the
                    // panel closes, the list reloads, the fields reset to insert mode and the
                    // keyboard hides.
                    if (res < 0) {
                        Toast.makeText(dorfakActivity, ExceptionHelper.getErrorMsg(res, dorfakActivity.getString(R.string.lesson_name)), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                        AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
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
     * Restores the field defaults and id 0, so the next Save inserts.
     */
    protected void clear() {
        txtName.setText("");
        txtDifficultypercent.setText("1");
        spCoefficient.setSelection(0);
        id = 0;
    }

    /**
     * Re-reads every lesson from storage, hands the new list to the adapter and updates the
     * empty-state view before notifying the list.
     */
    protected void show() {
        lessons = Lesson.getLessons(dorfakActivity);
        adapter.setLessons(lessons);
        hideShowNoData();
        adapter.notifyDataSetChanged();

    }

    /**
     * The empty-state view is shown only when the adapter has no rows.
     */
    private void hideShowNoData() {
        ViewGroup noData = rootview.findViewById(R.id.noData);
        if (adapter.getCount() > 0) {
            noData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false after closing an open input panel and true when no panel was open.
     */
    @Override
    public boolean onBackPressed() {
        if (viewBG.getVisibility() == View.VISIBLE && vgInput.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
            return false;
        }
        return true;
    }
}
