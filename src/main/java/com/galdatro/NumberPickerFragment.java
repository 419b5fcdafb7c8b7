/*
 * Builds a picker dialog from the arguments that newInstance stores. onCreateView turns min, max
 * and step into a list of display strings and moves the wheel to the starting value. On the select
 * button it turns the wheel index back into a number for the listener, then dismisses. The
 * arguments must come from newInstance, because onCreateView reads them without a null check.
 */
package com.galdatro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galdatro.darsyar.R;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ui.NumberPickerView;

/**
 * Dialog to pick one number from min to max in steps of step. The listener gets the chosen number
 * as an Integer.
 */
public class NumberPickerFragment extends DorfakDialogFragment {

    /**
     * Set by setOnSelectNumberListener and kept apart from the inherited iDorfak1; when it is
     * null, pressing select only closes the dialog.
     */
    private IDorfak1 onSelectNumberListener;

    public static NumberPickerFragment newInstance(int value, int min, int max, int step, String title) {
        return newInstance(value, min, max, step, title, null);
    }

    public static NumberPickerFragment newInstance(int value, int min, int max, int step, String title, String unit) {
        Bundle args = new Bundle();
        args.putInt("value", value);
        args.putInt("min", min);
        args.putInt("max", max);
        args.putInt("step", step);
        args.putString("title", title);
        args.putString("unit", unit);
        NumberPickerFragment fragment = new NumberPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSelectNumberListener(IDorfak1 onSelectNumberListener) {
        this.onSelectNumberListener = onSelectNumberListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The window feature is requested before the dialog gets its content, as the window
            // requires; the layout carries its own title text.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_number_picker, container, false);
        Bundle args = getArguments();
        final int min = args.getInt("min");
        final int step = Math.max(1, args.getInt("step"));
        // Example: min 10, max 50 and step 15 give (40 / 15) + 1 = 3 values: 10, 25 and 40. A max
        // below min still leaves one value, min.
        int count = Math.max(1, (args.getInt("max") - min) / step + 1);
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(min + i * step);
        }
        ((TextView) view.findViewById(R.id.txtTitle)).setText(args.getString("title"));
        TextView txtUnit = view.findViewById(R.id.txtUnit);
        txtUnit.setText(args.getString("unit"));
        txtUnit.setVisibility(args.getString("unit") == null ? View.GONE : View.VISIBLE);
        final NumberPickerView npNumber = view.findViewById(R.id.npNumber);
        npNumber.refreshByNewDisplayedValues(values);
        // A value outside the range or between two steps starts at the nearest lower step.
        npNumber.setValue(Math.min(count - 1, Math.max(0, (args.getInt("value") - min) / step)));
        view.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectNumberListener != null) {
                    // The index maps back to its number, so index 2 gives 10 + 2 * 15 = 40, passed
                    // boxed as an Integer.
                    onSelectNumberListener.call(min + npNumber.getValue() * step);
                }
                dismiss();
            }
        });
        return view;
    }
}
