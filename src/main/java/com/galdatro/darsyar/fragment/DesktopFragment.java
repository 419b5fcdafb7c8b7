/*
 * Builds the main-menu screen. It inflates the layout and shows either the left-to-right or the
 * right-to-left header, chosen by AppSetting.language, filling it with today's date and today's
 * study time. Every menu button, and the motivational phrase, uses this fragment as its click
 * listener. Menu clicks are passed to mainMenuListener as a MainActivity index, and a click on the
 * phrase fetches a new one. The phrase arrives through an asynchronous POST callback, so
 * txtMotivationalPhrase must be assigned before getMotivationalPhrase runs, as onCreateView does.
 */
package com.galdatro.darsyar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.Language;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.EnTextView;
import com.galdatro.ui.MarqueeTextView;
import com.galdatro.ui.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link Fragment} it is main menu of app.
 */
public class DesktopFragment extends VTFragment implements View.OnClickListener {

    private View rootview;


    /**
     * Filled and made visible only by the response callback; it is also clickable, and a click
     * re-requests a phrase.
     */
    private MarqueeTextView txtMotivationalPhrase;

    public DesktopFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_desktop, container, false);
        // Only one of the two header blocks is made visible here, and only the English branch
        // moves the profile button.
        if (AppSetting.language == Language.En) {
            // New wrap-content params replace the button's current ones. BOTTOM|RIGHT gravity pins
            // it to the bottom-right corner of its FrameLayout parent.
            FrameLayout.LayoutParams layoutParamsbtnInstagram = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsbtnInstagram.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            rootview.findViewById(R.id.btnInstagram).setLayoutParams(layoutParamsbtnInstagram);
            LinearLayout llLtr = rootview.findViewById(R.id.llLtr);
            EnTextView txtTodayEn = rootview.findViewById(R.id.txtTodayEn);
            llLtr.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            // The pattern gives month/day/year with zero-padded month and day; the whole "today +
            // date" string goes through StringHelper.toEnglishNumber before the weekday text is
            // appended.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            txtTodayEn.setText(StringHelper.toEnglishNumber(getString(R.string.today) + " " + dateFormat.format(calendar.getTime())) + " " + DateHelper.getWeekDayStringEn(7));
            EnTextView txtTodayStudyTimeEn = rootview.findViewById(R.id.txtTodayStudyTimeEn);
            // Today's minutes from StudyTime are turned into an hour/minute string inside a font
            // tag, so Html.fromHtml renders only that part in the highlight colour.
            txtTodayStudyTimeEn.setText(Html.fromHtml(getString(R.string.today) + " <font color='#d73913' >" + DateHelper.minuteToHoureMinuteStyledStringEn(StudyTime.getTodayStudyTime(dorfakActivity.getApplicationContext())) + " </font> " + getString(R.string.reading) + "."));
        } else {
            LinearLayout llRtl = rootview.findViewById(R.id.llRtl);
            TextView txtToday = rootview.findViewById(R.id.txtToday);
            llRtl.setVisibility(View.VISIBLE);
            // The right-to-left header uses DateHelper's own styled date instead of a
            // SimpleDateFormat pattern.
            txtToday.setText(getString(R.string.today) + " " + DateHelper.getStyledDateString());
            TextView txtTodayStudyTime = rootview.findViewById(R.id.txtTodayStudyTime);
            txtTodayStudyTime.setText(Html.fromHtml(getString(R.string.today) + " <font color='#d73913' >" + DateHelper.minuteToHoureMinuteStyledString(StudyTime.getTodayStudyTime(dorfakActivity.getApplicationContext())) + "</font> " + getString(R.string.reading) + "."));
        }
        // These buttons all share this fragment as listener, and onClick tells them apart by view
        // id.
        rootview.findViewById(R.id.btn_study_time).setOnClickListener(this);
        rootview.findViewById(R.id.btn_Lesson).setOnClickListener(this);
        rootview.findViewById(R.id.btn_timer).setOnClickListener(this);
        rootview.findViewById(R.id.btn_note).setOnClickListener(this);
        rootview.findViewById(R.id.btn_automatic_planning).setOnClickListener(this);
        rootview.findViewById(R.id.btn_auto_timing).setOnClickListener(this);
        rootview.findViewById(R.id.btnInstagram).setOnClickListener(this);
        txtMotivationalPhrase = rootview.findViewById(R.id.txtMotivationalPhrase);
        txtMotivationalPhrase.setOnClickListener(this);
        // A phrase is requested each time the view is created.
        getMotivationalPhrase();
        return rootview;
    }

    /**
     * Posts the token and language to the phrase endpoint; on success the response text replaces
     * the phrase and the view is made visible, while on error the view is left as it was.
     */
    private void getMotivationalPhrase() {

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String responce) {
                try {

                    txtMotivationalPhrase.setVisibility(View.VISIBLE);
                    txtMotivationalPhrase.setText(responce);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistance.getToken(dorfakActivity));
        // name() sends the enum constant's name, for example "En" for Language.En.
        params.put("language", AppSetting.language.name());
        new RequestHelper("https://api.example").post(dorfakActivity, "/getMotivationalPhrase", responseListener, params);
    }


    @Override
    public void onClick(View v) {
        // Each menu case calls the listener only when one is attached, always passing null as the
        // second argument.
        switch (v.getId()) {
            case R.id.btn_study_time:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_STUDY_TIME, null);
                break;
            case R.id.btnInstagram:
                try {
                    // Opens the external profile page with ACTION_VIEW; if startActivity throws,
                    // for example when no app can handle the intent, the exception is swallowed
                    // and the click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_account"));
                    startActivity(intent);
                } catch (Exception x) {
                }
                break;
            case R.id.btn_Lesson:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_LESSON, null);
                break;
            case R.id.btn_timer:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_TIMER, null);
                break;
            case R.id.btn_note:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_NOTE, null);
                break;
            case R.id.btn_automatic_planning:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_AUTOMATIC_PLANNING, null);
                break;
            case R.id.btn_auto_timing:
                if (mainMenuListener != null) mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_AUTO_TIMING, null);
                break;
            case R.id.txtMotivationalPhrase:
                getMotivationalPhrase();
                break;
        }
    }

}
