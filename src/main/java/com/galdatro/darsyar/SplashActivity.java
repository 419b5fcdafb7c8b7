/*
 * Startup screen: applies the configured language, plays a logo animation, then routes to the next
 * screen. onResume starts the animation once. When the animation ends, openSchedule opens
 * MainActivity directly if exactly one schedule exists (saving it as the session first), or
 * SelectScheduleActivity otherwise, and the splash closes.
 */
package com.galdatro.darsyar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.domain.Language;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends FragmentActivity {
    Locale myLocale;
    private boolean animStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout's strings are loaded in the
        // chosen language.
        setLocale();
        setContentView(R.layout.activity_splash);
    }

    private void setLocale() {
        // Only Language.En sets a language code here; any other setting keeps lang as initialised.
        String lang = "";
        if (AppSetting.language == Language.En) {
            lang = "en";
        }

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause before the animation ends must not start a second one.
        if (!animStarted) {
            animStarted = true;
            startAnim();
        }
    }

    private void startAnim() {
        final ImageView imageLogo = findViewById(R.id.logoimg);
        final ImageView imageLogoType = findViewById(R.id.logotype);

        // Half the screen height is the entry offset: the logo starts above its place and the
        // logotype below it, and both end at their layout positions. On a 1920-pixel-tall screen,
        // both start 960 pixels away.
        int centerHeight = (int) UIHelper.getScreenHeight(this) / 2;
        LogHelper.d("centerHeight=" + centerHeight);

        final ObjectAnimator logoSlideIn = ObjectAnimator.ofFloat(imageLogo, "translationY", -centerHeight, 0);
        final ObjectAnimator logoFadeIn = ObjectAnimator.ofFloat(imageLogo, "alpha", 0.25f, 1);

        final ObjectAnimator logoTypeSlideIn = ObjectAnimator.ofFloat(imageLogoType, "translationY", centerHeight, 0);
        final ObjectAnimator logoTypeFadeIn = ObjectAnimator.ofFloat(imageLogoType, "alpha", 0.25f, 1);


        // Each exit animation gives only an end value, so it starts from wherever the entry left
        // the view. The logotype moves up and the logo moves down, each by half the screen plus
        // 260 dp, so each leaves toward the side the other came from.
        final ObjectAnimator logoTypeSlideOut = ObjectAnimator.ofFloat(imageLogoType, "translationY",
            -centerHeight - Convertor.dpToPx(this, 260));
        final ObjectAnimator logoTypeFadeOut = ObjectAnimator.ofFloat(imageLogoType, "alpha", 1, 0.25f);

        final ObjectAnimator logoSlideOut = ObjectAnimator.ofFloat(imageLogo, "translationY",
            centerHeight + Convertor.dpToPx(this, 260));
        final ObjectAnimator logoFadeOut = ObjectAnimator.ofFloat(imageLogo, "alpha", 1, 0.25f);


        // Entry runs for 800 ms. playSequentially starts the exit only after the entry ends, and
        // the exit then waits 1200 ms and runs for 800 ms, so the splash lasts about 2.8 seconds.
        final AnimatorSet enterSet = new AnimatorSet();
        enterSet.setDuration(800);
        enterSet.playTogether(logoSlideIn, logoFadeIn, logoTypeSlideIn, logoTypeFadeIn);


        final AnimatorSet exitSet = new AnimatorSet();
        exitSet.setStartDelay(1200);
        exitSet.setDuration(800);
        exitSet.playTogether(logoTypeSlideOut, logoTypeFadeOut, logoSlideOut, logoFadeOut);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(enterSet, exitSet);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                openSchedule();
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }

    /**
     * The schedule count decides the route. With exactly one schedule, it is saved as the session
     * and MainActivity opens directly; with none or several, the selection screen opens.
     */
    private void openSchedule() {
        ArrayList<Schedule> schedules = Schedule.getSchedules(this);
        if (schedules.size() == 1) {
            Schedule.saveScheduleSession(getApplicationContext(), schedules.get(0));
            new MainActivity().openActivity(this);
        } else {
            new SelectScheduleActivity().openActivity(this);
        }

    }
}
