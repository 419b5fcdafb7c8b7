package com.galdatro.ui;

import android.content.Context;
import android.widget.Toast;

/** Short messages shown over any screen. */
public class DorfakToast {

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
