/*
 * Lets the user set study hours for each day of the week, Saturday through Friday, and passes them
 * to a callback. Each day's value lives only in its button's text, formatted with R.string.x_hour
 * and starting at 5. Tapping a day opens a NumberPickerFragment whose selection rewrites that
 * text. Accept parses all seven texts back through toNumber and refuses a week totalling zero.
 * Otherwise it hands an Integer array to iDorfak1 and dismisses the dialog. setiDorfak1 must be
 * called before Accept is pressed, since the callback is invoked without a null check.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.DorfakDialogFragment;
import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.R;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.ui.RippleView;

public class WeekFreeTimeFragment extends DorfakDialogFragment implements View.OnClickListener {
    /**
     * Receives the seven-day Integer array on Accept; set only through setiDorfak1.
     */
    private IDorfak1 iDorfak1;
    RippleView btnSaturdayTime;
    RippleView btnSundayTime;
    RippleView btnMondayTime;
    RippleView btnTuesdayTime;
    RippleView btnWednesdayTime;
    RippleView btnThursdayTime;
    RippleView btnFridayTime;

    @Override
    public void setiDorfak1(IDorfak1 iDorfak1)
    {
        this.iDorfak1=iDorfak1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_free_time, container, false);

        btnSaturdayTime = view.findViewById(R.id.btnSaturdayTime);
        btnSundayTime = view.findViewById(R.id.btnSundayTime);
        btnMondayTime = view.findViewById(R.id.btnMondayTime);
        btnTuesdayTime = view.findViewById(R.id.btnTuesdayTime);
        btnWednesdayTime = view.findViewById(R.id.btnWednesdayTime);
        btnThursdayTime = view.findViewById(R.id.btnThursdayTime);
        btnFridayTime = view.findViewById(R.id.btnFridayTime);

        // One shared onClick handles all seven day buttons and Accept, dispatching on view id.
        btnSaturdayTime.setOnClickListener(this);
        btnSundayTime.setOnClickListener(this);
        btnMondayTime.setOnClickListener(this);
        btnTuesdayTime.setOnClickListener(this);
        btnWednesdayTime.setOnClickListener(this);
        btnThursdayTime.setOnClickListener(this);
        btnFridayTime.setOnClickListener(this);

        // Every day starts at 5, so pressing Accept without changes sends 5 for each day, a total
        // of 35.
        btnSaturdayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnSundayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnMondayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnTuesdayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnWednesdayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnThursdayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));
        btnFridayTime.setText(dorfakActivity.getString(R.string.x_hour,"5"));

        view.findViewById(R.id.btnAccept).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A new picker is built on every click, so the listener set below belongs to that dialog
        // alone and cannot update another day's button.
        final NumberPickerFragment myDialogFragment = NumberPickerFragment.newInstance(5,0,24,1, dorfakActivity.getString(R.string.times_study),dorfakActivity.getString(R.string.hour));
        switch (v.getId())
        {
            case R.id.btnAccept: {

                // Index 0 is Saturday and 6 is Friday, matching the button order; the callback
                // receives the array in this order.
                final Integer[] dayHours=new Integer[7];
                dayHours[0]=toNumber(btnSaturdayTime);
                dayHours[1]=toNumber(btnSundayTime);
                dayHours[2]=toNumber(btnMondayTime);
                dayHours[3]=toNumber(btnTuesdayTime);
                dayHours[4]=toNumber(btnWednesdayTime);
                dayHours[5]=toNumber(btnThursdayTime);
                dayHours[6]=toNumber(btnFridayTime);

                int total=0;
                for (int i = 0; i< dayHours.length; i++)
                    total=total+dayHours[i];

                // For example, hours 0,0,3,0,0,0,0 total 3 and pass; all zeros show the error and
                // return without dismissing, so the user can correct the values.
                if (total==0)
                {
                    showErrorMessage(R.string.timeSelect);
                    return;
                }
                // The array is passed as the single Object argument of call.
                iDorfak1.call(dayHours);
                dismiss();
            }
            break;

            case R.id.btnSaturdayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        // Writes the picked value back through the same x_hour format that
                        // toNumber later strips, so both must agree.
                        btnSaturdayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnSundayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnSundayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnMondayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnMondayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnTuesdayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnTuesdayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnWednesdayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnWednesdayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnThursdayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnThursdayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
            case R.id.btnFridayTime:
                myDialogFragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        btnFridayTime.setText(dorfakActivity.getString(R.string.x_hour,o.toString()));
                    }
                });
                myDialogFragment.show(dorfakActivity.getSupportFragmentManager(),null);
                break;
        }
    }

    /**
     * Recovers a day's hours from the button text by removing the x_hour template formatted with
     * an empty argument, leaving only the number. This works when the placeholder sits at either
     * end of the template; otherwise nothing is removed. The remainder passes through
     * StringHelper.toEnglishNumber before Integer.parseInt, which throws NumberFormatException on
     * any text that is not a plain integer.
     */
    private Integer toNumber(RippleView ripple)
    {
        final String text=ripple.getText().toString().replace(dorfakActivity.getString(R.string.x_hour,""),"");
        return Integer.parseInt(StringHelper.toEnglishNumber(text));
    }
}
