/*
 * Building an item adds a TextView bar at the bottom of the activity's content frame. Once the bar
 * is laid out, the optional button is lifted by its height. After DURATION_MS the bar is removed
 * and the button is put back. Items are not queued, so bars shown close together lie on top of
 * each other.
 */
package com.galdatro.ui.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;

import com.galdatro.darsyar.ui.UIHelper;

/**
 * A message bar at the bottom of the screen that goes away after a few seconds. A floating action
 * button given to the builder is lifted above the bar while it shows.
 */
public class SnackBarItem {

    private static final long DURATION_MS = 3000;

    private SnackBarItem(Activity activity, CharSequence message, final View fab) {
        // android.R.id.content is the activity's content frame, which is why FrameLayout
        // parameters with bottom gravity are used below.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final android.widget.TextView bar = new android.widget.TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(0xFF323232);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bar.setTypeface(UIHelper.getFace(activity));
        bar.setText(message);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The bar's height is 0 until it is laid out, so the lift is posted instead of being read
        // now.
        bar.post(new Runnable() {
            @Override
            public void run() {
                if (fab != null) {
                    fab.setTranslationY(-bar.getHeight());
                }
            }
        });
        // The removal and the reset run together after three seconds, so the button drops back as
        // the bar goes.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
                if (fab != null) {
                    fab.setTranslationY(0);
                }
            }
        }, DURATION_MS);
    }

    public static class Builder {

        private final Activity activity;
        private View fab;
        private CharSequence message;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setFloatingActionButton(View fab) {
            this.fab = fab;
            return this;
        }

        public Builder setMessageResource(int resId) {
            // The text is read from resources now; without this call message is null and the bar
            // shows empty.
            message = activity.getString(resId);
            return this;
        }

        public SnackBarItem show() {
            return new SnackBarItem(activity, message, fab);
        }
    }
}
