/*
 * Robolectric tests of the note reminders. They cover the alarm the app sets, the receiver that
 * posts notifications for notes due now and then sets the next alarm, the alarm set again after a
 * boot, and the screen a notification opens. setUp stubs media so the reminder sound can play and
 * collects every player created. It also waits out the last seconds of a minute, because notes are
 * matched to the clock's minute. addNotes writes one note due this minute and one due the next, so
 * one notification is expected each time the receiver runs.
 */
package com.galdatro.darsyar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.ShowNotificationActivity;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Any source reports a 60,000 ms duration and no preparation delay, so a player created
        // for the reminder sound can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Each player created is added to players, so the test can count the players and check
        // their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the receiver matches the note's minute with the clock's: keep clear of a minute's end
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(200);
        }
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** The next alarm is the reminder's: it fires NoteReminderBroadcastReceiver. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        // peek leaves the alarm scheduled, so it can still be fired afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NoteReminderBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String text(Notification notification, int id) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their texts
        // can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A note due this minute and one due a minute later. */
    private void addNotes() {
        // The first five characters are HH:mm, the minute the receiver is expected to match.
        String time = DateHelper.getPersianTime().substring(0, 5);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        // The same format one minute ahead, e.g. 09:59 becomes 10:00; this note must not be posted
        // yet.
        String later = String.format("%02d:%02d", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE));
        Note.insert(app, "مرور زیست", "فصل <b>چهارم</b>", DateHelper.getPersianDate(), time);
        Note.insert(app, "بعدا", "-", DateHelper.getPersianDate(), later);
    }

    @Test
    public void theAppsAlarmFiresTheReceiverWhichPostsDueNotesAndSetsTheNextAlarm() {
        AppRun.startMain();
        Intent started = shadowOf(app).getNextStartedService();
        // startMain may start more than one service, so the queue is drained until
        // StopwatchService's intent comes up.
        while (!StopwatchService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The reminder alarm is looked for only once the service has been created.
        Robolectric.buildService(StopwatchService.class, started).create();
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        Calendar first = at(alarm.triggerAtTime);
        // The first alarm falls on a five-minute mark, at zero seconds, and no more than five
        // minutes ahead.
        assertEquals(0, first.get(Calendar.MINUTE) % 5);
        assertEquals(0, first.get(Calendar.SECOND));
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 5 * 60 * 1000);

        addNotes();
        long fired = System.currentTimeMillis();
        alarms.fireAlarm(alarm);
        AppRun.idle();

        List<Notification> posted = notifications();
        // Only the note due this minute is posted; the next-minute note is not.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("مرور زیست", notification.tickerText);
        assertEquals("مرور زیست", text(notification, R.id.txtNotificationTitle));
        // The body's markup is kept as literal text in the notification view.
        assertEquals("فصل <b>چهارم</b>", text(notification, R.id.txtDesc));
        assertEquals(R.drawable.ic_logo24dp, notification.icon);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Exactly one sound player is created, and it is started.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        long next = reminderAlarm().triggerAtTime - fired;
        // The next alarm is set five minutes after firing, with 5 seconds allowed for the time the
        // receiver takes.
        assertTrue(next >= 5 * 60 * 1000 && next < 5 * 60 * 1000 + 5000);
    }

    @Test
    public void afterARebootTheReminderAlarmIsSetAgain() throws Exception {
        // The manifest must request RECEIVE_BOOT_COMPLETED for the boot broadcast to reach the app
        // on a device.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("android.permission.RECEIVE_BOOT_COMPLETED"));
        // There is no alarm before the boot broadcast, since this test starts no activity.
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        // After a boot the alarm repeats every 15 minutes, starting at the next quarter hour.
        assertEquals(15 * 60 * 1000, alarm.interval);
        assertEquals(0, at(alarm.triggerAtTime).get(Calendar.MINUTE) % 15);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void tappingTheReminderOpensTheNoteTitleAndBody() throws Exception {
        addNotes();
        // The receiver is run by an explicit broadcast, with no alarm involved.
        app.sendBroadcast(new Intent(app, NoteReminderBroadcastReceiver.class));
        AppRun.idle();
        // Sending the content intent acts as the tap on the notification.
        notifications().get(0).contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowNotificationActivity.class.getName(), intent.getComponent().getClassName());

        ShowNotificationActivity activity = Robolectric.buildActivity(ShowNotificationActivity.class, intent).setup().get();
        assertEquals("مرور زیست", activity.getTitle().toString());
        WebView body = activity.findViewById(R.id.wvBody);
        // The body reaches the WebView as HTML with its markup intact.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("فصل <b>چهارم</b>"));
    }
}
