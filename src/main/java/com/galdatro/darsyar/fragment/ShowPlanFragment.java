/*
 * Read-only dialog that displays a Plan's days in an expandable list. The plan arrives in the
 * arguments as its toString() form and is rebuilt with the Plan string constructor. Missing or
 * unreadable arguments dismiss the dialog and return the bare inflated view before the toolbar or
 * list is set up.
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
import com.galdatro.darsyar.adapter.ShowPlanAdapter;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanDay;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;

public class ShowPlanFragment extends DorfakDialogFragment {
    private static final String KEY_PLAN = "KEY_PLAN";
    private ExpandableListView lvExp;
    private View rootview;
    private Plan plan;

    public static ShowPlanFragment newInstance(Plan plan) {
        ShowPlanFragment fragment = new ShowPlanFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PLAN, plan.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_show_plan, container, false);
        lvExp = rootview.findViewById(R.id.lvExp);

        try {
            if (getArguments() != null)
                plan = new Plan(getArguments().getString(KEY_PLAN));
            else {
                dismiss();
                return rootview;
            }
        } catch (Exception ex) {
            dismiss();
            return rootview;
        }
        initToolbar(plan.getName(), rootview, R.id.toolbar);

        show();
        setHasOptionsMenu(true);
        return rootview;
    }

    protected void show() {
        // An empty list is the fallback, so if getPlanDays throws, the error is logged and the
        // adapter shows no days.
        ArrayList<PlanDay> planDays = new ArrayList<>();
        try {
            planDays = plan.getPlanDays();
        } catch (Exception e) {
            LogHelper.e(e);
        }

        ShowPlanAdapter showPlanAdapter = new ShowPlanAdapter(dorfakActivity, planDays);
        lvExp.setAdapter(showPlanAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the menu's first item before the base class handles the menu. At least one item
        // must be present, or getItem(0) throws.
        MenuItem saveItem = menu.getItem(0);
        saveItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
