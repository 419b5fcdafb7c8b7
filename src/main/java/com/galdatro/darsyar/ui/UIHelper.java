/*
 * Static helpers for a tap-to-open input overlay, hiding the soft keyboard, reading screen size,
 * loading the app font and toggling a no-data panel. The overlay helpers need a view containing
 * viewBG and vgInput. They attach click listeners that call an optional IInputBox and use
 * AnimationHelper to show or hide the overlay.
 */
package com.galdatro.darsyar.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.helper.AnimationHelper;

public class UIHelper {

    /**
     * Tapping item animates the overlay in and then calls onShow; tapping the background calls
     * onCancel first and then hides it. inputBox may be null.
     */
    public static void initInputView(final Context context, final View view, View item, final IInputBox inputBox) {
        final View viewBG = view.findViewById(R.id.viewBG);
        final View vgInput = view.findViewById(R.id.vgInput);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.showInputView(context, viewBG, vgInput);
                if (inputBox != null) {
                    inputBox.onShow();
                }
            }
        });

        viewBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputBox != null) {
                    inputBox.onCancel();
                }
                AnimationHelper.hideInputView(context, viewBG, vgInput);
            }
        });
    }

    /**
     * Tapping item only calls onShow and leaves showing the overlay to the callback; tapping the
     * background still calls onCancel and hides it.
     */
    public static void initInputViewWithoutShow(final Context context, final View view, View item, final IInputBox inputBox) {
        final View viewBG = view.findViewById(R.id.viewBG);
        final View vgInput = view.findViewById(R.id.vgInput);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputBox != null) {
                    inputBox.onShow();
                }
            }
        });

        viewBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputBox != null) {
                    inputBox.onCancel();
                }
                AnimationHelper.hideInputView(context, viewBG, vgInput);
            }
        });
    }

    /**
     * With a null view, the activity's window supplies the token (a new detached View for another
     * context).
     */
    public static void hideKeyboard(Context context, View viewHide) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(viewHide == null){
            viewHide = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : new View(context);
        }
        imm.hideSoftInputFromWindow(viewHide.getWindowToken(), 0);
    }

    /**
     * Returns the current display width in pixels as a float.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Loads a new Typeface from the assets on every call; nothing is cached.
     */
    public static Typeface getFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/fa.ttf");
    }

    /**
     * Callbacks for when the overlay opens and when the user taps outside it to cancel.
     */
    public interface IInputBox {
        void onShow();

        void onCancel();
    }

    public static void initNoDataForReport(View view,int count) {
        ViewGroup noData = view.findViewById(R.id.noData);
        TextView txtNoData = view.findViewById(R.id.txtNoData);
        txtNoData.setText(R.string.still_have_not_read_any_lesson);
        // A count of 3 hides the panel; 0 or a negative count shows it.
        if (count > 0) {
            noData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }



}
