/*
 * Lists saved study plans, deletes them on confirmation and builds new ones from the user's free
 * time and chosen lessons. The FAB leads through two dialogs: WeekFreeTimeFragment returns an
 * Integer[] of per-day counts, then LessonMultiSelectorFragment returns the chosen lessons.
 * planning then works on a background thread. It spreads the slots over the lessons by weight,
 * lets a Population refine that plan, stores the best individual's compact days and signals a
 * Handler. The handler reloads the list through show() and opens the newest plan in a
 * ShowPlanFragment. The plans field, filled by show(), is what onDelete uses to turn row positions
 * into database ids.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.AutoPlanningAdapter;
import com.galdatro.darsyar.ai.genetic.Individual;
import com.galdatro.darsyar.ai.genetic.Population;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanLesson;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.FAB;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.Random;

public class AutoPlanningFragment extends VTFragment {

    private SnackBarItem.Builder snackBarBuilder;
    private AutoPlanningAdapter adapter;
    private FAB fab;
    /**
     * Database id of the plan awaiting delete confirmation. onDelete sets it and the dialog's yes
     * handler reads it, so a later onDelete overwrites it before an earlier dialog is answered.
     */
    private int id;
    ArrayList<Integer> lessonIds;
    /**
     * Result of the last successful Plan.getAll. It is null until the first load succeeds, and a
     * failed reload leaves the previous list in place.
     */
    private ArrayList<Plan> plans;
    /**
     * Kept so that hideShowNoData can find the noData view after onCreateView returns.
     */
    private View rootview;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(
                R.layout.fragment_auto_planning, container, false);

        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));

        fab = rootview.findViewById(R.id.btnAdd);
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity).setFloatingActionButton(fab);
        ListView lv = rootview.findViewById(R.id.lv);
        adapter = new AutoPlanningAdapter(dorfakActivity);
        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onUpdate(int id) {
            }

            @Override
            public void onUpdate(int id, int id2) {
            }

            @Override
            public void onDelete(int position) {
                // position is a row position in plans, not a database id. Positions past the end
                // of the current list are ignored.
                if (plans.size() <= position) {
                    return;
                }
                // Stores the plan's database id in the field, which the dialog handler reads.
                AutoPlanningFragment.this.id = plans.get(position)
                        .getId();
                final MaterialDialog dialog = new MaterialDialog(
                        dorfakActivity);
                // The negative slot carries the yes label and performs the delete, while the
                // positive slot carries no and only dismisses.
                dialog.setNegativeButton(R.string.yes,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                long result = Plan.delete(
                                        dorfakActivity
                                                .getApplicationContext(), AutoPlanningFragment.this.id);
                                // A result above zero counts as a successful delete, and show()
                                // then reloads the list so the removed row disappears.
                                if (result > 0) {
                                    Toast.makeText(
                                            dorfakActivity,
                                            R.string.delete_msg,
                                            Toast.LENGTH_LONG).show();
                                    show();
                                } else {
                                    Toast.makeText(
                                            dorfakActivity,
                                            R.string.error_happend,
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                dialog.setPositiveButton(R.string.no,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setMessage(R.string.confirm_delete_msg).show();
            }

            @Override
            public void onDelete(int id, int id2) {
            }

            @Override
            public void onShow(int id) {
            }
        });
        lv.setAdapter(adapter);
        // Fills the list and the no-data view before any user action.
        show();
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no lessons there is nothing to plan. The user is instead offered the lessons
                // screen, INDEX_LESSON.
                if (Lesson.getLessons(dorfakActivity).size() == 0) {
                    final MaterialDialog dialog = new MaterialDialog(
                            dorfakActivity);
                    dialog.setNegativeButton(R.string.add_lesson_yes,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (mainMenuListener != null) {
                                        mainMenuListener
                                                .onMainMenuItemSelected(
                                                        MainActivity.INDEX_LESSON,
                                                        null);
                                    }
                                }
                            });
                    dialog.setPositiveButton(R.string.add_lesson_no,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setMessage(R.string.there_are_not_lessons)
                            .setTitle(R.string.add_lesson_title).show();
                } else {
                    WeekFreeTimeFragment weekFreeTimeFragment = new WeekFreeTimeFragment();
                    weekFreeTimeFragment.show(
                            dorfakActivity.getSupportFragmentManager(), null);
                    // The callback is attached after show() is called, and it receives the
                    // Integer[] of per-day counts chosen in that dialog.
                    weekFreeTimeFragment.setiDorfak1(new IDorfak1() {
                        @Override
                        public void call(Object data) {
                            final Integer[] days = (Integer[]) data;
                            // Starts with an empty list, so no lesson is preselected.
                            LessonMultiSelectorFragment lessonMultiSelectorFragment = LessonMultiSelectorFragment
                                    .newInstance(new ArrayList<Lesson>());
                            lessonMultiSelectorFragment.setmListener(new LessonMultiSelectorFragment.OnFragmentInteractionListener() {
                                @Override
                                public void onSelected(
                                        ArrayList<Lesson> lessons,
                                        boolean changed) {
                                    // The changed flag is ignored, and planning runs with whatever
                                    // lessons come back.
                                    planning(days, lessons);
                                }
                            });
                            lessonMultiSelectorFragment.show(dorfakActivity
                                            .getSupportFragmentManager(),
                                    null);
                        }

                    });
                }
            }
        });

        return rootview;
    }

    private void planning(final Integer[] days,
                           final ArrayList<Lesson> lessons) {
        // The progress indicator stays up until the handler's message arrives after the plan is
        // saved.
        showProgress(getString(R.string.wait_planning));
        // Built with the calling thread's looper, so handleMessage runs on the thread that called
        // planning and not on the worker.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                hideProgress();
                show();

                // The adapter's last item is taken as the plan the worker has just inserted.
                ShowPlanFragment showPlanFragment = ShowPlanFragment.newInstance((Plan) adapter.getItem(adapter.getCount() - 1));
                // Skips opening the plan when getFragmentManager returns null, which happens once
                // the fragment is no longer attached.
                if (getFragmentManager() != null) {
                    FragmentTransaction trans = dorfakActivity.getSupportFragmentManager().beginTransaction();
                    trans.add(showPlanFragment, null);
                    // commitAllowingStateLoss avoids the exception a plain commit throws when the
                    // activity's state is already saved.
                    trans.commitAllowingStateLoss();
                }
                // Returning false lets the Handler's own handleMessage run too.
                return false;
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Total number of slots to fill is the sum of the per-day counts, for example {2,
                // 0, 3} gives 5.
                int allDaysCount = 0;
                for (Integer d : days) {
                    allDaysCount += d;
                }
                ArrayList<PlanLesson> pls = new ArrayList<>();
                // Each lesson weighs its coefficient plus its difficulty percent, and this is the
                // sum of those weights.
                int sumPercents = 0;
                for (Lesson l : lessons) {
                    sumPercents += l.getCoefficient() + l.getDifficultypercent();
                }

                // Share the available slots among lessons by coefficient plus difficulty,
                // then fill any remaining slots with random lessons.
                double slotsPerWeight = allDaysCount / (double) sumPercents;
                autoPlan:
                {
                    for (Lesson l : lessons) {
                        // For example, 6 slots and lesson weights 4 and 2 give slotsPerWeight
                        // 1.0, so 4 and 2 entries. With 4 slots and three lessons of weight 1,
                        // each gets round(1.33) = 1, leaving one slot for the random fill.
                        long count = Math.round((l.getCoefficient() + l.getDifficultypercent()) * slotsPerWeight);
                        for (int i = 0; i < count; i++) {
                            // Each new entry takes the list size as its index, so the indices run
                            // 0, 1, 2 and so on with no gaps.
                            pls.add(new PlanLesson(pls.size(), l, 1));
                        }

                    }
                    Random r = new Random();
                    // This fill only runs while the list is shorter than the slot total. When
                    // rounding overshoots nothing is removed: 2 slots and three lessons of weight
                    // 1 give round(0.67) = 1 each, so 3 entries.
                    for (int i = pls.size(); i < allDaysCount; i++) {
                        pls.add(new PlanLesson(i, lessons.get(r.nextInt(lessons.size())), 1));
                    }

                }
                Plan p = new Plan(days);
                p.setPlanLessons(pls);

                // The Population starts from this plan and the same day counts, and calc returns
                // the best individual, whose plan replaces p.
                Population population = new Population(p, days);
                Individual individual = population.calc();
                p = individual.getPlan();
                // The saved plan is named after the current Persian date and time joined by an
                // underscore.
                Plan.insert(dorfakActivity, DateHelper.getPersianDate() + "_" + DateHelper.getPersianTime(), p.getCompactPlanDays());
                // The message's what value is not read, and the message only hands control back to
                // the handler's thread.
                handler.sendEmptyMessage(0);
            }
        });
        t.start();
    }

    protected void show() {
        // A failed load is logged and leaves plans as it was, so the adapter keeps its previous
        // rows.
        try {
            plans = Plan.getAll(dorfakActivity);
        } catch (Exception ex) {
            LogHelper.e("show_ap", ex);
        }
        if (plans != null) {
            adapter.setPlans(plans);
        }
        hideShowNoData();
        adapter.notifyDataSetChanged();
    }

    private void hideShowNoData() {
        ViewGroup linearNoData = rootview.findViewById(R.id.noData);
        // The no-data view is shown exactly when the adapter has no rows.
        if (adapter.getCount() > 0) {
            linearNoData.setVisibility(View.GONE);
        } else {
            linearNoData.setVisibility(View.VISIBLE);
        }
    }
}
