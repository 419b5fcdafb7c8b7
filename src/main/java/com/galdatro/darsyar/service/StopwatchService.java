/*
 * Keeps a stopwatch running in a bound, sticky service and mirrors it in an ongoing notification.
 * Its state is startTime (the wall-clock millisecond the count is measured from), lap (elapsed
 * milliseconds saved while paused) and isRunning. Each change writes these through Stopwatch so
 * that onCreate can restore a running or paused count after the service is recreated. While
 * running, a Timer thread posts a tick to the main-thread handler every second, which refreshes
 * the notification and informs the listener. onCreate also arms the first note reminder alarm.
 */
package com.galdatro.darsyar.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Stopwatch;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.utils.LogHelper;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StopwatchService extends Service {
    /**
     * Bound clients cast the IBinder from onBind to this type and call getService to drive the
     * stopwatch directly.
     */
    public class VaghtTalastBinder extends Binder {
        public StopwatchService getService() {
            return StopwatchService.this;
        }
    }

    private static final String TAG = "Stopwatch";
    /**
     * A fixed id means every update replaces the same notification and hideNotification can cancel
     * it.
     */
    private static final int NOTIFICATION_ID = 203650;
    private long startTime = 0;
    private long lap = 0;
    private boolean isRunning = false;
    private StopwatchListener stopwatchListener;
    private RemoteViews contentView;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder mBuilder;
    Timer timer;
    TimerTask timerTask;
    Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        LogHelper.d("onStartCommandStopWatch");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // restores the saved state.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        isRunning = Stopwatch.isRunning(getApplicationContext());
        lap = Stopwatch.getLap(getApplicationContext());
        LogHelper.d("onCreate StopwatchService", isRunning, lap);
        initTimer();
        initNote();
        super.onCreate();
    }

    private void initNote() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent reminderIntent = new Intent(getApplicationContext(), NoteReminderBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, reminderIntent, UtilsHelper.getPendingFlags());

        // Align the first reminder check with the next five-minute boundary
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Example: at 10:12:30, 4 - 12 % 5 adds 2 minutes to reach 10:14:30, and 60 - 30 adds 30
        // seconds to reach 10:15:00. At 10:10:00 it adds 4 minutes and 60 seconds, a full five
        // minutes.
        calendar.add(Calendar.MINUTE, 4 - minute % 5);
        calendar.add(Calendar.SECOND, 60 - second);
        long dif = System.currentTimeMillis() - calendar.getTimeInMillis();
        LogHelper.d(DateHelper.getPersianTime() + "_start alart after=" + dif / 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses the same PendingIntent as NoteReminderBroadcastReceiver, which re-arms itself
            // every five minutes from there on.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void initTimer() {
        // The no-argument Handler binds to the calling thread's looper; onCreate runs on the main
        // thread, so ticks run there too.
        handler = new Handler();
        startTime = Stopwatch.getTime(getApplicationContext());
        LogHelper.d("startTime=" + startTime + " *** isRunning=" + isRunning);
        // The notification must exist first: startStopwatch updates it.
        createNotification();
        // A count restored as running has lap zero, so startStopwatch keeps its saved startTime.
        if (isRunning)
            startStopwatch();


        LogHelper.d("handler==null->" + (handler == null));
    }

    @SuppressWarnings("unused")
    public void setStopwatchListener(StopwatchListener stopwatchListener) {
        this.stopwatchListener = stopwatchListener;
    }

    @SuppressWarnings("unused")
    public int getSecond() {
        // While paused the saved lap is reported; for example, lap 65000 gives 65.
        if (!isRunning) {
            return (int) (lap / 1000);
        }
        return (startTime == 0 ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void startStopwatch() {
        LogHelper.d("startStopwatch", isRunning, lap, startTime);
        Stopwatch.setRunning(getApplicationContext(), true);
        isRunning = true;
        // There are three cases. A fresh start sets startTime to now, and a restored running count
        // keeps its saved startTime. A resume from pause backdates startTime by lap: lap 65000
        // puts it 65 s before now, so getSecond continues from 65.
        if (lap == 0) {
            if (startTime == 0)
                startTime = System.currentTimeMillis();
        } else {
            startTime = System.currentTimeMillis() - lap;
        }
        Stopwatch.setTime(getApplicationContext(), startTime);
        // lap is cleared because getSecond reads it only while paused; the elapsed time now lives
        // in startTime.
        lap = 0;
        Stopwatch.setLap(getApplicationContext(), lap);
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(stopwatchRunable);

            }
        };
        // The first tick comes one second after start, then one per second at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        // Shows the notification at once if the count sits on a whole minute, for example 0 on a
        // fresh start.
        updateNotification(getSecond());
    }

    private Runnable stopwatchRunable = new Runnable() {
        @Override
        public void run() {
            // Pause and reset leave the timer running, so this check makes its ticks do nothing
            // while stopped.
            if (isRunning) {
                long second = getSecond();
                LogHelper.d("tick: Second=", second);
                updateNotification(second);
                if (stopwatchListener != null)
                    stopwatchListener.onTick(second);
            }
        }
    };

    public void pauseStopwatch() {
        // This is read before isRunning is cleared so that getSecond measures from startTime. The
        // value is cut to whole seconds: 65.7 s becomes lap 65000.
        lap = (getSecond() * 1000);
        Stopwatch.setLap(getApplicationContext(), lap);
        // Paused within the first second: no lap is saved, so the count starts afresh on resume.
        if (lap == 0) {
            startTime = 0;
            Stopwatch.setTime(getApplicationContext(), startTime);
        }
        Stopwatch.setRunning(getApplicationContext(), false);
        isRunning = false;
        LogHelper.d("pause_lap=" + lap);
        hideNotification();
    }

    public void resetStopwatch() {
        Stopwatch.setRunning(getApplicationContext(), false);
        isRunning = false;
        hideNotification();
        startTime = 0;
        Stopwatch.setTime(getApplicationContext(), startTime);
        lap = 0;
        Stopwatch.setLap(getApplicationContext(), lap);
        if (stopwatchListener != null) {
            // getSecond returns 0 here, since the stopwatch is stopped and lap is zero, so the
            // listener shows a cleared count.
            stopwatchListener.onTick(getSecond());
        }
    }

    private final IBinder mBinder = new VaghtTalastBinder();

    public interface StopwatchListener {
        void onTick(long second);
    }

    public void createNotification() {
        LogHelper.d("Stopwatch_creating notification");

        // contentView is kept in a field; updateNotification writes the time into it and rebuilds
        // from mBuilder.
        contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.stopwatch_notification_item);
        PendingIntent backIntent = PendingIntent.getActivity(this, 0,
                MainActivity.getIntentForOpenTimer(getApplicationContext()), UtilsHelper.getPendingFlags());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_location";
            CharSequence CHANNEL_NAME = "channel_location";
            int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, IMPORTANCE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // A silent, non-vibrating channel keeps the per-minute updates quiet.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            mBuilder.setChannelId(CHANNEL_ID);
            mBuilder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
        }

        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.stopwatch_title));
        mBuilder.setSound(null);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentIntent(backIntent);
        // An ongoing notification cannot be swiped away; hideNotification cancels it on pause or
        // reset.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContent(contentView);
        mBuilder.setTicker(getString(R.string.stopwatch_title));
        mBuilder.setVibrate(null);
    }

    public void updateNotification(long second) {
        // Example: 3660 s gives hour 1, minute 1 and second 0, so the text is built from 1 and 1,
        // while 3661 s returns early. Hours wrap at 24.
        int hour = (int) (second / 3600 % 24);
        int minute = (int) (second / 60 % 60);
        second = second % 60;
        // Refresh the notification only on whole minutes
        if (second != 0) {
            return;
        }
        String timeText = StringHelper.add0(hour) + ":" + StringHelper.add0(minute) + ":00";
        contentView.setTextViewText(R.id.txtTime, StringHelper.toPersianNumber(timeText));
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void hideNotification() {
        LogHelper.d("Stopwatch_hide notification");

        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread; the saved state stays in Stopwatch for the next onCreate.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
        LogHelper.d("Service_onDestroy");
    }
}
