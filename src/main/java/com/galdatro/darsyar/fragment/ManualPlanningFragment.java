/*
 * Lists the saved manual plans and lets the user view, edit, delete or create one. show() reloads
 * every plan through ManualPlan.getAll, passes the list to the adapter and toggles the no-data
 * view. Each edit, creation or successful delete ends by calling show() again. Editing and
 * creating open ShowManualPlanFragment with a callback that triggers show(), viewing opens it
 * without one, and deleting asks for confirmation first. Creating needs at least one lesson;
 * otherwise a dialog offers to jump to the lessons screen through mainMenuListener.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.ManualPlanningAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.ManualPlanDay;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ui.FAB;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;

public class ManualPlanningFragment extends VTFragment {

    private View rootview;
    private FAB fab;
    private LinearLayout vgInput;


    private ManualPlanningAdapter adapter;
    private ArrayList<ManualPlan> manualPlans;
    /**
     * Id of the plan awaiting delete confirmation; set in onDelete and read when the user
     * confirms.
     */
    private int id;
    ArrayList<Integer> lessonIds;
    private SnackBarItem.Builder snackBarBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_manual_planning, container, false);


        //init and request ad
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));


        fab = rootview.findViewById(R.id.btnAdd);

        vgInput = rootview.findViewById(R.id.vgInput);


        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity)
                .setFloatingActionButton(fab);


        ListView listView = rootview.findViewById(R.id.lv);
        adapter = new ManualPlanningAdapter(dorfakActivity);

        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onUpdate(final int position) {
                // Positions index manualPlans, the same list passed to the adapter in show(); the
                // callback reloads the list once the plan dialog reports back.
                ShowManualPlanFragment showManualPlanFragment = ShowManualPlanFragment.newInstance(manualPlans.get(position), false);
                showManualPlanFragment.setiDorfak1(new IDorfak1() {
                    @Override
                    public void call(Object object) {
                        show();
                    }
                });
                showManualPlanFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }

            @Override
            public void onDelete(final int position) {
                // A position outside the current list returns without opening the confirm dialog.
                if (manualPlans.size() <= position)
                    return;
                id = manualPlans.get(position).getId();
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                // The "yes" label sits on the negative button and performs the delete, while "no"
                // on the positive button only closes the dialog.
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        // delete returns a count. A count above zero shows the success toast and
                        // reloads; otherwise the error toast shows and the list stays as it is.
                        if (ManualPlan.delete(dorfakActivity.getApplicationContext(), id) > 0) {
                            Toast.makeText(dorfakActivity, R.string.delete_msg, Toast.LENGTH_LONG).show();
                            show();
                        } else
                            Toast.makeText(dorfakActivity, R.string.error_happend, Toast.LENGTH_LONG).show();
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
            public void onShow(int position) {
                // Opens the same dialog, but with true where onUpdate passes false and without a
                // callback, so closing it does not reload the list.
                ShowManualPlanFragment showManualPlanFragment = ShowManualPlanFragment.newInstance(manualPlans.get(position), true);
                showManualPlanFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }


            @Override
            public void onUpdate(int position, int status) {

            }

            @Override
            public void onDelete(int position, int status) {

            }
        });

        listView.setAdapter(adapter);
        // First load; it runs after the adapter is attached to the list, since show() refreshes
        // that adapter.
        show();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lessons are read again on every tap, so lessons added since the screen opened
                // count.
                ArrayList<Lesson> lessons = Lesson.getLessons(dorfakActivity);
                if (lessons.size() == 0) {
                    final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                    materialDialog.setNegativeButton(R.string.add_lesson_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();
                            if (mainMenuListener != null) {
                                // Asks the host to switch to the lessons screen; with no
                                // mainMenuListener the dialog just closes.
                                mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_LESSON, null);
                            }
                        }
                    });
                    materialDialog.setPositiveButton(R.string.add_lesson_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();

                        }
                    });
                    materialDialog.setMessage(R.string.there_are_not_lessons).setTitle(R.string.add_lesson_title).show();

                } else {

                    // A new plan gets id 0, an empty name and one ManualPlanDay per weekday, from
                    // Saturday to Friday in list order.
                    ManualPlan manualPlan = new ManualPlan();
                    manualPlan.setId(0);
                    manualPlan.setName("");
                    ArrayList<ManualPlanDay> manualPlanDays = new ArrayList<>();
                    ManualPlanDay manualPlanDay1 = new ManualPlanDay();
                    manualPlanDay1.setWeekDay("شنبه");
                    manualPlanDays.add(manualPlanDay1);
                    ManualPlanDay manualPlanDay2 = new ManualPlanDay();
                    manualPlanDay2.setWeekDay("یکشنبه");
                    manualPlanDays.add(manualPlanDay2);
                    ManualPlanDay manualPlanDay3 = new ManualPlanDay();
                    manualPlanDay3.setWeekDay("دوشنبه");
                    manualPlanDays.add(manualPlanDay3);
                    ManualPlanDay manualPlanDay4 = new ManualPlanDay();
                    manualPlanDay4.setWeekDay("سه شنبه");
                    manualPlanDays.add(manualPlanDay4);
                    ManualPlanDay manualPlanDay5 = new ManualPlanDay();
                    manualPlanDay5.setWeekDay("چهارشنبه");
                    manualPlanDays.add(manualPlanDay5);
                    ManualPlanDay manualPlanDay6 = new ManualPlanDay();
                    manualPlanDay6.setWeekDay("پنج شنبه");
                    manualPlanDays.add(manualPlanDay6);
                    ManualPlanDay manualPlanDay7 = new ManualPlanDay();
                    manualPlanDay7.setWeekDay("جمعه");
                    manualPlanDays.add(manualPlanDay7);
                    manualPlan.setManualPlanDays(manualPlanDays);

                    // Uses the same dialog and reload callback as editing, passing the unsaved
                    // template.
                    ShowManualPlanFragment showManualPlanFragment = ShowManualPlanFragment.newInstance(manualPlan, false);
                    showManualPlanFragment.setiDorfak1(new IDorfak1() {
                        @Override
                        public void call(Object object) {
                            show();
                        }
                    });
                    showManualPlanFragment.show(dorfakActivity.getSupportFragmentManager(), null);
                }
            }
        });
        return rootview;
    }

    /**
     * Called on first display and after each edit, creation or successful delete.
     */
    protected void show() {

        try {
            // If loading throws, the error is logged and manualPlans keeps its previous value. The
            // adapter then shows the last loaded plans, or gets no list at all on the first call.
            manualPlans = ManualPlan.getAll(dorfakActivity);
        } catch (Exception e) {
            LogHelper.e("show_ap", e);
        }
        if (manualPlans != null) {
            adapter.setPlans(manualPlans);
        }
        hideShowNoData();
        adapter.notifyDataSetChanged();
    }

    private void hideShowNoData() {
        ViewGroup noData = rootview.findViewById(R.id.noData);
        // The no-data view follows the adapter's count, not manualPlans, so it matches what the
        // list actually shows.
        if (adapter.getCount() > 0) {
            noData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }


}
