/*
 * Lets the user choose one of the saved schedules as the current session, then opens the main
 * screen. A placeholder schedule with ID 0 is put at the top of the list, so the spinner starts on
 * it. The login button rejects the placeholder with a snackbar; any other choice is saved through
 * Schedule.saveScheduleSession, MainActivity opens and this screen closes.
 */
package com.galdatro.darsyar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.adapter.ScheduleAdapter;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.ui.snackbar.SnackBarItem;

import java.util.ArrayList;

public class SelectScheduleActivity extends DorfakActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_schedule);
        initToolbar(getString(R.string.select_schedule), R.id.toolbar);

        final ArrayList<Schedule> schedules = Schedule.getSchedules(this);
        schedules.add(0, new Schedule(0, getString(R.string.select_schedule)));
        // The adapter gets this same list, so spinner positions equal list indices and
        // schedules.get(position) is the schedule on screen.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this, false);
        scheduleAdapter.setSchedule(schedules);
        final Spinner spSchedule = findViewById(R.id.spSchedule);
        spSchedule.setAdapter(scheduleAdapter);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ID 0 marks the placeholder entry, so leaving the spinner on its first row shows
                // the snackbar.
                if (schedules.get(spSchedule.getSelectedItemPosition()).getId() == 0) {
                    new SnackBarItem
                        .Builder(SelectScheduleActivity.this)
                        .setMessageResource(R.string.plz_select_schedule_time)
                        .show();
                } else {
                    Schedule.saveScheduleSession(getApplicationContext(), schedules.get(spSchedule.getSelectedItemPosition()));
                    new MainActivity().openActivity(SelectScheduleActivity.this);
                    finish();
                }

            }
        });
    }

    /**
     * Starts a fresh instance of this screen from the given activity; the instance this is called
     * on only serves as the receiver.
     */
    public void openActivity(FragmentActivity context) {
        Intent intent = new Intent(context, SelectScheduleActivity.class);
        context.startActivity(intent);
    }
}
