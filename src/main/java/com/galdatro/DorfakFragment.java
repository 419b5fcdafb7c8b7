/*
 * Base fragment that passes progress, messages and error reports to its host DorfakActivity. Each
 * helper calls through dorfakActivity, so the helpers work only after onAttach has set it.
 */
package com.galdatro;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

/**
 * Base fragment. dorfakActivity and data are set when the fragment is attached, before
 * onCreateView. data is the "EXTRA_DATA" argument, or null.
 */
public class DorfakFragment extends Fragment {

    protected DorfakActivity dorfakActivity;
    protected String data;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity extends DorfakActivity.
        dorfakActivity = (DorfakActivity) context;
        if (getArguments() != null) {
            data = getArguments().getString("EXTRA_DATA");
        }
    }

    public void showProgress() {
        dorfakActivity.showProgress();
    }

    public void showProgress(String message) {
        // Shows the same dialog as showProgress() with only the text changed, through the
        // package-private overload of DorfakActivity.
        dorfakActivity.showProgress(message);
    }

    public void hideProgress() {
        dorfakActivity.hideProgress();
    }

    public void showMessage(int resId) {
        dorfakActivity.showMessage(resId);
    }

    public void showErrorMessage(int resId) {
        dorfakActivity.showErrorMessage(resId);
    }

    public void showErrorMessage(VolleyError error) {
        dorfakActivity.showErrorMessage(error);
    }
}
