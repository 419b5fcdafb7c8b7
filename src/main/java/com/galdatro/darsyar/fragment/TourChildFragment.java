/*
 * Fills one help-tour page with a title and body text chosen by a key kept in the fragment's
 * arguments. newInstance stores the key, and onCreateView maps it to two string resources, falling
 * back to the welcome page.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galdatro.darsyar.R;
import com.galdatro.ui.TextView;

/**
 * One page of the help tour: a title and a text for the part of the app named by the key.
 */
public class TourChildFragment extends Fragment {
    private static final String ARG_KEY = "key";

    /**
     * Keeping the key in arguments lets it survive the system recreating the fragment, which a
     * plain field would not.
     */
    public static TourChildFragment newInstance(String key) {
        TourChildFragment fragment = new TourChildFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_child, container, false);
        // No arguments or no key gives "", which lands in the default welcome case.
        String key = getArguments() == null ? "" : getArguments().getString(ARG_KEY, "");
        // Every case and the default assign both title and text, so each is set before use.
        int title;
        int text;
        // Keys must match exactly, including the hyphen in "study-time"; any other key shows the
        // welcome title and text.
        switch (key) {
            case "automatic_planning":
                title = R.string.automatic_planning;
                text = R.string.tour_automatic_planning_text;
                break;
            case "auto_timing":
                title = R.string.auto_timing;
                text = R.string.tour_auto_timing_text;
                break;
            case "lesson":
                title = R.string.manage_lesson;
                text = R.string.tour_lesson_text;
                break;
            case "study-time":
                title = R.string.study_time;
                text = R.string.tour_study_time_text;
                break;
            case "schedule":
                title = R.string.schedules;
                text = R.string.tour_schedule_text;
                break;
            default:
                title = R.string.welcome;
                text = R.string.tour_welcome_text;
                break;
        }
        ((TextView) view.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) view.findViewById(R.id.txtText)).setText(text);
        return view;
    }
}
