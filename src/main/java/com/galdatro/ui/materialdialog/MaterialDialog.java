/*
 * Collects the title, message and button settings through chained setters and builds a new
 * AlertDialog on each show. The click listeners are fitted to the shown dialog's buttons
 * afterwards, and dismiss closes the last dialog shown.
 */
package com.galdatro.ui.materialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog with a title, a message and up to two buttons. A button with a listener does not
 * close the dialog by itself: the listener calls dismiss.
 */
public class MaterialDialog {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * 0 means no such button; show adds a button only for a non-zero string id.
     */
    private int positiveTextId;
    private int negativeTextId;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    public MaterialDialog setTitle(int resId) {
        title = context.getString(resId);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public MaterialDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        positiveTextId = resId;
        positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        negativeTextId = resId;
        negativeListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (positiveTextId != 0) {
            // Added with no listener so the button exists; the real listener is set on it after
            // show.
            builder.setPositiveButton(positiveTextId, null);
        }
        if (negativeTextId != 0) {
            builder.setNegativeButton(negativeTextId, null);
        }
        // Buttons can be looked up only once the dialog is shown, so binding comes after show.
        dialog = builder.show();
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bind(int which, View.OnClickListener listener) {
        // A button with no listener keeps AlertDialog's own handling, which closes the dialog;
        // getButton is null for a button that was never added.
        if (listener != null && dialog.getButton(which) != null) {
            dialog.getButton(which).setOnClickListener(listener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
