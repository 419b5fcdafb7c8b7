/*
 * Shows a dialog with number wheels for choosing either a date or a time and hands the choice back
 * as text. newInstance puts the initial value and the type in the arguments, and onCreate reads
 * them. onCreateView fills the wheel value arrays via initData, reveals the date or time group,
 * and tries to preselect each wheel from the initial value. Pressing the select button rebuilds a
 * "year/month/day" or "hour:minute" string from the wheel indexes, passes it to
 * OnSelectDateTimeListener if one is set, and dismisses the dialog.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.ui.NumberPickerView;
import com.galdatro.ui.TextView;

public class DateTimePickerFragment extends DorfakDialogFragment {

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_VAL = "ARG_VAL";

    public static final int TIME_TYPE = 0;
    public static final int DATE_TYPE = 1;
    /**
     * MIN5_TYPE shows the time wheels with minutes in steps of five; TIME_TYPE offers every
     * minute.
     */
    public static final int MIN5_TYPE = 3;

    private String val;
    private int type;

    private OnSelectDateTimeListener onSelectDateTimeListener;
    private String[] MIN5, MIN1;
    /**
     * Display arrays for the wheels, rebuilt by initData on each onCreateView before any wheel
     * uses them.
     */
    private String[] YEAR, DAY, HOUR, MOUNTH;

    public void setOnSelectDateTimeListener(OnSelectDateTimeListener onSelectDateTimeListener) {
        this.onSelectDateTimeListener = onSelectDateTimeListener;
    }

    /**
     * @param val  مقدار اولیه به تاریخ یا زمان
     * @param type نوع مقدار  تاریخ یا زمان  (TIME_TYPE,DATE_TYPE)
     */
    public static DateTimePickerFragment newInstance(String val, int type) {
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VAL, val);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, val stays null and type stays 0, which is TIME_TYPE; every later
            // parse of val then throws inside its try and the wheels keep their defaults.
            val = getArguments().getString(ARG_VAL);
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        initData();

        // requestFeature has to be called before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View rootView = inflater.inflate(R.layout.fragment_date_time_picker, container, false);

        TextView txtTitle = rootView.findViewById(R.id.txtTitle);

        switch (type) {

            case DATE_TYPE:
                txtTitle.setText(R.string.select_date);
                final NumberPickerView npYear = rootView.findViewById(R.id.npYear);
                npYear.setContentTextTypeface(UIHelper.getFace(dorfakActivity));

                final NumberPickerView npMounth = rootView.findViewById(R.id.npMounth);
                npMounth.setContentTextTypeface(UIHelper.getFace(dorfakActivity));

                final NumberPickerView npDay = rootView.findViewById(R.id.npDay);
                npDay.setContentTextTypeface(UIHelper.getFace(dorfakActivity));

                rootView.findViewById(R.id.relDate).setVisibility(View.VISIBLE);

                npYear.refreshByNewDisplayedValues(YEAR);
                try {

                    // The wheel index is the year minus the first entry of YEAR, e.g. "1399/05/10"
                    // gives 1399 - 1394 = 5; any parse failure is swallowed and the wheel keeps
                    // its default position.
                    npYear.setValue(Integer.parseInt(val.split("/")[0]) - Integer.parseInt(YEAR[0]));
                } catch (Exception e) {
                }
                npYear.setFocusable(true);
                npYear.setFocusableInTouchMode(true);

                npMounth.refreshByNewDisplayedValues(MOUNTH);
                try {
                    // Month and day text are 1-based while wheel indexes are 0-based, so "05"
                    // selects index 4.
                    npMounth.setValue(Integer.parseInt(val.split("/")[1]) - 1);
                } catch (Exception e) {
                }
                npMounth.setFocusable(true);
                npMounth.setFocusableInTouchMode(true);

                npDay.refreshByNewDisplayedValues(DAY);
                try {
                    npDay.setValue(Integer.parseInt(val.split("/")[2]) - 1);
                } catch (Exception e) {
                }
                npDay.setFocusable(true);
                npDay.setFocusableInTouchMode(true);

                rootView.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (onSelectDateTimeListener != null)
                            onSelectDateTimeListener.onSelectDateTimeListener(npYear.getValue() + Integer.parseInt(YEAR[0]) + "/" + StringHelper.add0(npMounth.getValue() + 1) + "/" + StringHelper.add0(npDay.getValue() + 1));

                        dismiss();
                    }
                });


                break;
            case MIN5_TYPE:
            case TIME_TYPE:
                txtTitle.setText(R.string.select_time);
                final NumberPickerView npHour = rootView.findViewById(R.id.npHour);
                npHour.setContentTextTypeface(UIHelper.getFace(dorfakActivity));

                final NumberPickerView npMin = rootView.findViewById(R.id.npMin);
                npMin.setContentTextTypeface(UIHelper.getFace(dorfakActivity));

                rootView.findViewById(R.id.relTime).setVisibility(View.VISIBLE);

                npHour.refreshByNewDisplayedValues(HOUR);
                try {
                    npHour.setValue(Integer.parseInt(val.split(":")[0]));
                } catch (Exception e) {
                }
                npHour.setFocusable(true);
                npHour.setFocusableInTouchMode(true);

                if (type == MIN5_TYPE) {
                    npMin.refreshByNewDisplayedValues(MIN5);
                    try {

                        // Maps a minute to its position in MIN5, e.g. 25 gives index 5; a minute
                        // not on a five-minute step falls back to index 0.
                        npMin.setValue(getValIndex(Integer.parseInt(val.split(":")[1]), 60, 5));

                    } catch (Exception e) {
                    }
                } else {
                    npMin.refreshByNewDisplayedValues(MIN1);
                    try {
                        npMin.setValue(Integer.parseInt(val.split(":")[1]));
                    } catch (Exception e) {
                    }
                }
                npMin.setMinValue(0);
                npMin.setFocusable(true);
                npMin.setFocusableInTouchMode(true);

                rootView.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (onSelectDateTimeListener != null)
                            onSelectDateTimeListener.onSelectDateTimeListener(StringHelper.add0(npHour.getValue()) + ":" + StringHelper.add0(npMin.getValue() * (type == MIN5_TYPE ? Integer.parseInt(MIN5[1]) : 1)));

                        dismiss();
                    }
                });

                break;
        }


        return rootView;
    }


    private void initData() {
        MIN5 = new String[12];

        // i runs 0, 5, ..., 55 while j counts 0 to 11, filling exactly the 12 slots.
        for (int i = 0, j = 0; i <= 59; i += 5, j++) {
            MIN5[j] = String.valueOf(i);
        }

        MIN1 = new String[60];

        for (int i = 0; i <= 59; i++) {
            MIN1[i] = String.valueOf(i);
        }

        HOUR = new String[24];

        for (int i = 0; i <= 23; i++) {
            HOUR[i] = String.valueOf(i);
        }

        YEAR = new String[17];

        // 17 entries, 1394 through 1410; YEAR[0] is the offset used when converting years to and
        // from wheel indexes.
        for (int i = 1394, j = 0; i <= 1410; i++, j++) {
            YEAR[j] = String.valueOf(i);
        }
        DAY = new String[31];

        // Every month gets 31 day entries, with DAY[0] being "1".
        for (int i = 1; i <= 31; i++) {
            DAY[i - 1] = String.valueOf(i);
        }

        // Twelve month names in order, so a wheel index plus one is the month number.
        MOUNTH = new String[]{"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};


    }

    /**
     * Walks 0, step, 2*step, ... up to maxval, counting positions in k, and returns the position
     * whose value equals mainval; e.g. mainval 10 with step 5 returns 2, and no exact match
     * returns 0.
     */
    private int getValIndex(int mainval, int maxval, int step) {

        int k = -1;
        for (int i = 0; i <= maxval; i += step) {
            k++;
            if (i == mainval)
                return k;

        }
        return 0;
    }

    public interface OnSelectDateTimeListener {

        void onSelectDateTimeListener(String val);
    }
}
