/*
 * Plays paired show and hide animations on views. showInputView and hideInputView drive a
 * background view and an input panel together. Hiding parks the panel below its parent's bottom
 * edge with a negative margin, and showing resets that margin before sliding the panel back.
 * showAnim and hideAnim do the same for a single view. Each hide sets visibility to GONE only when
 * its animation ends, so the view stays on screen while it animates.
 */
package com.galdatro.darsyar.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galdatro.darsyar.R;

public class AnimationHelper {
    public static void showInputView(Context context, View view, final View vgInput) {
        view.setVisibility(View.VISIBLE);
        vgInput.setVisibility(View.VISIBLE);

        // The panel's parent must be a RelativeLayout or this cast throws. Zeroing the margins
        // undoes the negative bottom margin that hideInputView left, so the panel is back in place
        // before it animates.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vgInput.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        vgInput.setLayoutParams(params);

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        vgInput.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_up_anim));
    }

    public static void hideInputView(Context context, final View viewBG, final View vgInput) {
        viewBG.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.move_down_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background is hidden here, after the panel's slide ends, not when its own
                // fade ends.
                viewBG.setVisibility(View.GONE);
                // Slide the input panel below the bottom edge by its own height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vgInput.getLayoutParams();
                params.setMargins(0, 0, 0, -vgInput.getHeight());
                vgInput.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vgInput.startAnimation(anim);
    }

    public static void showAnim(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_anim));
    }

    public static void hideAnim(Context context, final View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.hide_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }
}
