package com.galdatro;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.galdatro.domain.IDorfak1;

/**
 * Base dialog fragment. dorfakActivity is set when attached, before onCreateView. iDorfak1 is the
 * result callback that subclasses call.
 */
public class DorfakDialogFragment extends DialogFragment {

    protected DorfakActivity dorfakActivity;
    protected IDorfak1 iDorfak1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dorfakActivity = (DorfakActivity) context;
    }

    public void setiDorfak1(IDorfak1 iDorfak1) {
        this.iDorfak1 = iDorfak1;
    }

    /** Shows the title on the Toolbar with the given id inside root. */
    public void initToolbar(String title, View root, int toolbarId) {
        Toolbar toolbar = root.findViewById(toolbarId);
        toolbar.setTitle(title);
    }

    public void showMessage(int resId) {
        dorfakActivity.showMessage(resId);
    }

    public void showErrorMessage(int resId) {
        dorfakActivity.showErrorMessage(resId);
    }
}
