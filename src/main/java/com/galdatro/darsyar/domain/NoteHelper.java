/*
 * Registers a repeating wake-up alarm that sends a broadcast to NoteReminderBroadcastReceiver
 * about every fifteen minutes, with the first trigger aligned to the next quarter-hour boundary.
 */
package com.galdatro.darsyar.domain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galdatro.darsyar.service.NoteReminderBroadcastReceiver;
import com.galdatro.darsyar.util.UtilsHelper;

import java.util.Calendar;

public class NoteHelper {

    public static void startRemnder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NoteReminderBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, UtilsHelper.getPendingFlags());
        long intervalMillis = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The minute and second adjustments together land exactly on the next quarter hour. For
        // example, at 10:07:20 this adds 7 minutes and then 40 seconds, giving 10:15:00. At
        // 10:00:00 it adds 14 minutes and 60 seconds, which is also 10:15:00.
        calendar.add(Calendar.MINUTE, 14 - (minute % 15));
        calendar.add(Calendar.SECOND, 60 - second);
        // Inexact repeating lets the system shift or batch triggers, so the receiver cannot assume
        // it runs at the exact quarter hour.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, pendingIntent);
    }
}
