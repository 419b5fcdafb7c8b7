/*
 * Shows an all-time study report. onCreateView inflates the layout, requests an ad into its
 * container, writes today's date header, and then starts a background task. The task gathers six
 * integer figures into an array at fixed index slots: StudyTime totals plus the day count since
 * the earliest study record. onPostExecute reads that array on the UI thread to fill and reveal
 * text views. These compare today's total with the daily average, yesterday, the same weekday last
 * week and the all-time record, each marked with a coloured icon. rootview is the state shared by
 * the fragment and its inner task, so the task is started only after it is assigned.
 */
package com.galdatro.darsyar.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.infrastructure.date.PersianCalendar;
import com.galdatro.infrastructure.date.Roozh;
import com.galdatro.ui.TextView;
import com.galdatro.utils.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportAllFragment extends VTFragment {

    /**
     * Assigned in onCreateView and read later by the task's onPostExecute to look up every report
     * view and the progress bar.
     */
    View rootview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_report_all,
                container, false);
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));
        TextView txtToday = rootview.findViewById(R.id.txtToday);

        txtToday.setText(getString(R.string.today) + " " + DateHelper.getStyledDateString());


        // Started after rootview is set, because the result is applied through rootview; no
        // parameters are passed since doInBackground ignores them.
        new GetReportAllInBackground().execute();
        // Inflate the layout for this fragment
        return rootview;
    }



    /**
     * Runs the StudyTime queries off the UI thread and applies them on it; the result is either a
     * six-slot Integer array or null, and null means nothing is shown.
     */
    private class GetReportAllInBackground extends AsyncTask<String, Void, Integer[]> {

        /**
         * Slot positions shared by doInBackground and onPostExecute; both must use the same
         * constants for the figures to land in the right views.
         */
        private final int INDEX_SUM_OF_ALL = 0;
        /**
         * Holds the whole-day gap between the earliest study record and now, used as the divisor
         * base for the daily average.
         */
        private final int INDEX_DATE_DIF_SUM_OF_ALL = 1;
        private final int INDEX_SUM_OF_TODAY = 2;
        private final int INDEX_PREV_WEEK = 3;
        private final int INDEX_YESTERDAY = 4;
        private final int INDEX_RECORD_ALL = 5;

        @Override
        protected Integer[] doInBackground(String... params) {
            try {
                // Boxed slots start as null; slot INDEX_DATE_DIF_SUM_OF_ALL is filled only when an
                // earliest record exists.
                Integer[] res = new Integer[6];
                // With no activity attached nothing is queried and the method falls through to
                // return null.
                if (dorfakActivity != null) {
                    res[INDEX_SUM_OF_ALL] = StudyTime.GetSumOfAllStudyTime(dorfakActivity.getApplicationContext());
                    StudyTime minStudyTime = StudyTime.GetFirstOfStudyTime(dorfakActivity.getApplicationContext());

                    if (minStudyTime != null) {
                        LogHelper.d(minStudyTime.getYear() + " *** " + minStudyTime.getMonth() + " *** " + minStudyTime.getDay());
                        Roozh roozh = new Roozh();
                        // The earliest record's year, month and day go through PersianToGregorian,
                        // and the converted fields are read back from roozh to build a Date.
                        roozh.PersianToGregorian(minStudyTime.getYear(), minStudyTime.getMonth(), minStudyTime.getDay());

                        LogHelper.d(roozh.getYear() + " +++ " + roozh.getMonth() + " +++ " + roozh.getDay());

                        Calendar c = Calendar.getInstance();
                        // The converted fields are joined with slashes and parsed with the
                        // yyyy/MM/dd pattern under the configured locale, e.g. 2020, 3, 5 becomes
                        // "2020/3/5".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", dorfakActivity.getResources().getConfiguration().locale);
                        Date firstDate = simpleDateFormat.parse(roozh.getYear() + "/" + roozh.getMonth() + "/" + roozh.getDay());
                        // Day difference from the first record's date to the current time, with
                        // the earlier date passed first.
                        res[INDEX_DATE_DIF_SUM_OF_ALL] = DateHelper
                                .dateDiffInDay(firstDate, c.getTime());
                        LogHelper.d(res[INDEX_DATE_DIF_SUM_OF_ALL] + " *** " + firstDate + " *** " + c.getTime());

                    }
                    // The remaining four figures are independent queries; each fills its own slot
                    // regardless of whether an earliest record was found.
                    res[INDEX_SUM_OF_TODAY] = StudyTime.getTodayStudyTime(dorfakActivity.getApplicationContext());
                    res[INDEX_PREV_WEEK] = StudyTime.GetSumOfPrevWeekStudyTime(dorfakActivity.getApplicationContext());
                    res[INDEX_YESTERDAY] = StudyTime.GetSumOfYesterdayStudyTime(dorfakActivity.getApplicationContext());
                    res[INDEX_RECORD_ALL] = StudyTime.GetRecordAllByDayStudyTime(dorfakActivity.getApplicationContext());
                    return res;
                }

            } catch (Exception e) {
                // Any exception, such as a parse failure of the built date string, drops every
                // figure and returns null.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer[] result) {
            // On a null result no figures are shown, and the progress bar is still hidden.
            if (result != null) {
                TextView txtSumOfAllStudyTime = rootview.findViewById(R.id.txtSumOfAllStudyTime);
                TextView txtAvgAllStudyTime = rootview.findViewById(R.id.txtAvgAllStudyTime);
                TextView txtTodayStudyTime = rootview.findViewById(R.id.txtTodayStudyTime);
                TextView txtCompTodayWithAvgAllStudyTime = rootview.findViewById(R.id.txtCompTodayWithAvgAllStudyTime);
                TextView txtCompTodayWithYesterdayStudyTime = rootview.findViewById(R.id.txtCompTodayWithYesterdayStudyTime);
                TextView txtCompTodayWithLastWeekStudyTime = rootview.findViewById(R.id.txtCompTodayWithLastWeekStudyTime);
                TextView txtRecordStudyTime = rootview.findViewById(R.id.txtRecordStudyTime);
                TextView txtCompTodayWithRecordStudyTime = rootview.findViewById(R.id.txtCompTodayWithRecordStudyTime);
                // The total row is made visible in both branches below, either with the sum or
                // with the no-lesson message.
                txtSumOfAllStudyTime.setVisibility(View.VISIBLE);
                // A total of zero or less means nothing has been studied, which leads to the
                // no-lesson branch further down.
                if (result[INDEX_SUM_OF_ALL] > 0) {
                    // The divisor counts both the first day and today. For example, 600 minutes
                    // over a gap of 4 days gives 600 / 5 = 120, and integer division drops any
                    // remainder.
                    int avgAll = result[INDEX_SUM_OF_ALL] / (result[INDEX_DATE_DIF_SUM_OF_ALL] + 1);
                    txtSumOfAllStudyTime.setText(Html.fromHtml("مجموع خوندنت <font color='" + "#d73913" + "' >" + DateHelper
                            .minuteToHoureMinuteStyledString(result[INDEX_SUM_OF_ALL]) + "</font>."));

                    txtSumOfAllStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                    // When the first record is from today the gap is 0, so the average row stays
                    // hidden; avgAll then equals the total and still feeds today's comparison.
                    if (result[INDEX_DATE_DIF_SUM_OF_ALL] != 0) {
                        txtAvgAllStudyTime.setText(Html.fromHtml("میانگین هر روزت <font color='" + "#d73913" + "' >" + DateHelper
                                .minuteToHoureMinuteStyledString(avgAll) + "</font>."));
                        txtAvgAllStudyTime.setVisibility(View.VISIBLE);
                    }
                    txtTodayStudyTime.setVisibility(View.VISIBLE);
                    // All comparison rows are filled only when something was studied today;
                    // otherwise only the red notice is shown.
                    if (result[INDEX_SUM_OF_TODAY] != 0) {

                        txtTodayStudyTime.setText(Html.fromHtml("امروز <font color='" + "#d73913" + "' >"
                                + DateHelper.minuteToHoureMinuteStyledString(result[INDEX_SUM_OF_TODAY]) + "</font> خوندی."));
                        // Icon thresholds on today's figure: below 120 gets the sad red icon, 120
                        // to 299 the green smile, and 300 or more the orange smile.
                        if (result[INDEX_SUM_OF_TODAY] < 120)
                            txtTodayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                        else if (result[INDEX_SUM_OF_TODAY] < 300)
                            txtTodayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                        else
                            txtTodayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_orange_24dp, 0);
                        String strcompTodayAndAll = "";
                        // Positive means today beat the average. For example, today 150 against an
                        // average of 120 gives 30, which is shown as "more" with a green icon;
                        // negative values are shown as their absolute size with a red icon.
                        int dif = result[INDEX_SUM_OF_TODAY] - avgAll;
                        if (dif == 0) {
                            strcompTodayAndAll = strcompTodayAndAll + " امروز به اندازه میانگین هر روزت خوندی";
                            txtCompTodayWithAvgAllStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                        } else {
                            strcompTodayAndAll = strcompTodayAndAll + " امروز از میانگین هر روزت <font color='" + "#d73913" + "' >";
                            if (dif > 0) {
                                strcompTodayAndAll = strcompTodayAndAll + DateHelper.minuteToHoureMinuteStyledString(dif) + "</font> بیشتر خوندی.";

                                txtCompTodayWithAvgAllStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                            } else if (dif < 0) {
                                strcompTodayAndAll = strcompTodayAndAll + DateHelper.minuteToHoureMinuteStyledString(0 - dif) + "</font> کمتر خوندی.";


                                txtCompTodayWithAvgAllStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                            }
                        }

                        txtCompTodayWithAvgAllStudyTime.setText(Html.fromHtml(strcompTodayAndAll));
                        txtCompTodayWithAvgAllStudyTime.setVisibility(View.VISIBLE);
                        String compTodayAndYesterday = "";
                        // A zero figure for yesterday replaces the difference with a fixed message
                        // and a red icon.
                        if (result[INDEX_YESTERDAY] != 0) {
                            // The sign picks the wording and icon; 0 - difYesterday turns a
                            // negative gap into the positive amount passed to the formatter. In
                            // the equal case no icon is set.
                            int difYesterday = result[INDEX_SUM_OF_TODAY] - result[INDEX_YESTERDAY];
                            if (difYesterday == 0)
                                compTodayAndYesterday = compTodayAndYesterday + " امروز به اندازه دیروز خوندی.";
                            else {
                                compTodayAndYesterday = compTodayAndYesterday + " امروز از دیروز" + "<font color='" + "#d73913" + "' >";
                                if (difYesterday > 0) {
                                    compTodayAndYesterday = compTodayAndYesterday + DateHelper.minuteToHoureMinuteStyledString(difYesterday) + "</font> بیشتر خوندی.";
                                    txtCompTodayWithYesterdayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                                } else if (difYesterday < 0) {
                                    compTodayAndYesterday = compTodayAndYesterday + DateHelper.minuteToHoureMinuteStyledString(0 - difYesterday) + "</font> کمتر خوندی.";
                                    txtCompTodayWithYesterdayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                                }
                            }
                        } else {
                            compTodayAndYesterday = compTodayAndYesterday + "دیروز درس نخونده بودی.";
                            txtCompTodayWithYesterdayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                        }
                        txtCompTodayWithYesterdayStudyTime.setText(Html.fromHtml(compTodayAndYesterday));
                        txtCompTodayWithYesterdayStudyTime.setVisibility(View.VISIBLE);
                        String compTodayAndLastWeek = "";
                        // Same pattern as the yesterday comparison, but against the same weekday a
                        // week earlier.
                        if (result[INDEX_PREV_WEEK] != 0) {
                            int difWeek = result[INDEX_SUM_OF_TODAY] - result[INDEX_PREV_WEEK];
                            if (difWeek == 0)
                                compTodayAndLastWeek = compTodayAndLastWeek + " امروز به اندازه هفته پیش، " + new PersianCalendar().strWeekDay + " خوندی.";
                            else {
                                compTodayAndLastWeek = compTodayAndLastWeek + " امروز از هفته پیش، " + new PersianCalendar().strWeekDay + " <font color='" + "#d73913" + "' >";
                                if (difWeek > 0) {
                                    compTodayAndLastWeek = compTodayAndLastWeek + DateHelper.minuteToHoureMinuteStyledString(difWeek) + "</font> بیشتر خوندی.";
                                    txtCompTodayWithLastWeekStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                                } else if (difWeek < 0) {
                                    compTodayAndLastWeek = compTodayAndLastWeek + DateHelper.minuteToHoureMinuteStyledString(0 - difWeek) + "</font> کمتر خوندی.";
                                    txtCompTodayWithLastWeekStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                                }
                            }
                        } else {
                            compTodayAndLastWeek = compTodayAndLastWeek + "هفته پیش، " + new PersianCalendar().strWeekDay + " درس نخونده بودی.";
                            txtCompTodayWithLastWeekStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                        }
                        txtCompTodayWithLastWeekStudyTime.setText(Html.fromHtml(compTodayAndLastWeek));
                        txtCompTodayWithLastWeekStudyTime.setVisibility(View.VISIBLE);
                    } else {

                        // Plain text coloured red; the average, yesterday and last-week rows keep
                        // their layout visibility since they are never set here.
                        txtTodayStudyTime.setText("امروز اصلاً درس نخوندی!");

                        txtTodayStudyTime.setTextColor(Color.RED);
                        txtTodayStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                    }


                    // The record row depends only on a nonzero record, so it appears even when
                    // nothing was studied today.
                    if (result[INDEX_RECORD_ALL] != 0) {
                        txtRecordStudyTime.setText(Html.fromHtml("رکورد کل <font color='" + "#d73913" + "' >" + DateHelper
                                .minuteToHoureMinuteStyledString(result[INDEX_RECORD_ALL]) + "</font>."));
                        txtRecordStudyTime.setVisibility(View.VISIBLE);
                        // The comparison with the record is built only when today is nonzero; a
                        // positive difference means today exceeded the stored record.
                        if (result[INDEX_SUM_OF_TODAY] != 0) {
                            int dif = result[INDEX_SUM_OF_TODAY] - result[INDEX_RECORD_ALL];
                            String compTodayAndRecord = "";
                            if (dif == 0)
                                compTodayAndRecord = compTodayAndRecord + "امروز به اندازه رکورد کل خوندی.";
                            else {
                                compTodayAndRecord = compTodayAndRecord + " امروز از رکورد کل " + "<font color='" + "#d73913" + "' >";
                                if (dif > 0) {
                                    compTodayAndRecord = compTodayAndRecord + DateHelper.minuteToHoureMinuteStyledString(dif) + "</font> بیشتر خوندی.";

                                    txtCompTodayWithRecordStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smile_green_24dp, 0);
                                } else if (dif < 0) {
                                    compTodayAndRecord = compTodayAndRecord + DateHelper.minuteToHoureMinuteStyledString(0 - dif) + "</font> کمتر خوندی.";


                                    txtCompTodayWithRecordStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                                }
                            }
                            txtCompTodayWithRecordStudyTime.setText(Html.fromHtml(compTodayAndRecord));
                            txtCompTodayWithRecordStudyTime.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    // No study at all: a string resource in red with the sad icon, and every other
                    // row is left untouched.
                    txtSumOfAllStudyTime.setText(R.string.still_have_not_read_any_lesson);

                    txtSumOfAllStudyTime.setTextColor(Color.RED);
                    txtSumOfAllStudyTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sad_red_24dp, 0);
                }
                // The progress indicator is hidden once a non-null result has been applied.
                rootview.findViewById(R.id.progressBarAllTime).setVisibility(View.GONE);

            } else {
                // A null result, from a detached activity or a failed query, only removes the
                // progress indicator.
                rootview.findViewById(R.id.progressBarAllTime).setVisibility(View.GONE);
            }
            super.onPostExecute(result);

        }
    }
}
