/*
 * Sets the contact layout and titles its Toolbar; openActivity starts this screen.
 */
package com.galdatro.darsyar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galdatro.DorfakActivity;

/**
 * Contact screen opened from the drawer: tells how to reach the maker.
 */
public class ContectUsActivity extends DorfakActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contect_us);
        initToolbar(getString(R.string.contact_us), R.id.toolbar);
    }

    public void openActivity(FragmentActivity activity) {
        // Launches from the given activity rather than from this instance, so the started screen
        // is always a fresh one.
        activity.startActivity(new Intent(activity, ContectUsActivity.class));
    }
}
