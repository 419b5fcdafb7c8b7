/*
 * Runs the note reminder check every five minutes. Each time it fires, it first re-arms its own
 * alarm, then posts a notification for each note that Note.getCurrentTimeNotes returns, and plays
 * an alarm sound once if any were found.
 */
package com.galdatro.darsyar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.darsyar.domain.NotificationHolder;
import com.galdatro.darsyar.helper.NotificationHelper;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.Random;

public class NoteReminderBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(DateHelper.getPersianTime() + "_NoteReminderBroadcastReceiver");
        // Uses the same target class and request code 0 as StopwatchService.initNote, so both
        // refer to one PendingIntent and a new alarm replaces the pending one instead of adding
        // another.
        Intent reminderIntent = new Intent(context, NoteReminderBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, UtilsHelper.getPendingFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 1000 * 60 * 5 is 300,000 ms, five minutes from now. From KitKat on, set may be
            // deferred, so setExact is used there.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
        }
        ArrayList<Note> notes = Note.getCurrentTimeNotes(context);
        for (Note note : notes) {
            // A random id gives each note its own notification and tap intent, so notes found in
            // the same check do not replace each other.
            NotificationHelper.showNotificaion(
                    context,
                    new NotificationHolder(
                            Math.abs((new Random().nextInt())),
                            note.getTitle(),
                            note.getBody()
                    )
            );
        }

        if (notes != null && notes.size() > 0) {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.zvuk_budilnika);
            // Freed once the sound has played, so the checks do not pile up players.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }
}
