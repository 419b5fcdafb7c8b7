package com.galdatro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galdatro.darsyar.R;
import com.galdatro.domain.Market;
import com.galdatro.ui.DorfakToast;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.Utils;

/**
 * Base activity of the app: an AppCompat activity with a Toolbar as its action bar, short messages
 * and a blocking progress dialog. onCreate is left to AppCompatActivity, so no content is set here.
 */
public class DorfakActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    /**
     * Makes the Toolbar with the given id the support action bar and shows the title on it. The
     * layout must already be set.
     */
    public void initToolbar(String title, int toolbarViewId) {
        toolbar = findViewById(toolbarViewId);
        setSupportActionBar(toolbar);
        // setSupportActionBar copies the activity title to the bar, so the title is set after it.
        setTitle(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showErrorMessage(String message) {
        DorfakToast.showError(this, message);
    }

    public void showErrorMessage(int resId) {
        showErrorMessage(getString(resId));
    }

    /** No reply at all (no network, time-out) and a failed reply get different messages. */
    public void showErrorMessage(VolleyError error) {
        Log.e("DorfakActivity", "request failed", error);
        showErrorMessage(error instanceof NoConnectionError || error instanceof TimeoutError
                ? R.string.lib_error_connection : R.string.lib_error_server);
    }

    public void showErrorMessage(Exception exception) {
        Log.e("DorfakActivity", "error", exception);
        showErrorMessage(R.string.lib_error_unknown);
    }

    /** Asks to update; yes opens the app's page in the given market. */
    public void showNewVersion(String message, final Market market) {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setNegativeButton(R.string.lib_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.lib_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Utils.getOpenAppLink(getPackageName(), market))));
                } catch (Exception e) {
                    showErrorMessage(e);
                }
            }
        });
        dialog.setTitle(R.string.lib_new_version).setMessage(message).show();
    }

    public void showProgress() {
        showProgress(getString(R.string.lib_please_wait));
    }

    /** Shows a progress dialog that the user cannot cancel, with the given text. */
    void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
