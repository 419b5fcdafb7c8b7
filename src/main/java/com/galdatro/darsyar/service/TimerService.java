/*
 * Runs a countdown in seconds inside a bound service and keeps its running flag and seconds left
 * in the Timer store, so a restarted service can resume it. A java.util.Timer fires once a second
 * on its own thread and only posts timerRunable to a Handler. Each decrement, with its listener
 * call and notification refresh, therefore runs on the Handler's thread. Clients bind, reach the
 * instance through VaghtTalastBinder, register a TimerListener and call startTimer, pauseTimer or
 * resetTimer. The tick calls completeTimer when the count reaches zero.
 */
package com.galdatro.darsyar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Timer;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.utils.LogHelper;

import java.util.TimerTask;

public class TimerService extends Service {

    private static final String TAG = "Timer";
    private final static int NOTIFICATION_ID = 203651;
    /**
     * Seconds left: positive while counting, 0 after a reset or before any start, and -1 after
     * completion, which is also written to storage.
     */
    private int remineTime = 0;
    private TimerListener timerListener;
    /**
     * In-memory copy of the stored running flag; the tick does nothing while it is false, so a
     * tick already queued on the Handler after a pause is ignored.
     */
    private boolean isRunning = false;
    TimerTask timerTask;
    /**
     * Created by initTimer on the thread that calls it, normally the service's main thread, and
     * used by every TimerTask to hand its tick over.
     */
    Handler handler;
    java.util.Timer timer;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews contentView;
    private NotificationManager notificationManager;

    private Runnable timerRunable = new Runnable() {

        @Override
        public void run() {
            LogHelper.d("tick: remine=", remineTime, ", running=", isRunning);
            if (isRunning) {
                // Decrementing before the checks means a start from 1 second completes on the
                // first tick; completeTimer sets the count to -1, so the next check cancels the
                // Timer and skips the listener and notification.
                remineTime--;

                if (remineTime == 0) {
                    completeTimer();
                }
                if (remineTime <= 0) {
                    if (timer != null)
                        timer.cancel();
                    return;
                }
                // Stored only every 30 seconds, so a restart can lose up to 29 seconds of
                // counting, e.g. it resumes from 5400 if the service died at 5380.
                if (remineTime % 30 == 0)
                    Timer.setRemineTime(getApplicationContext(), remineTime);

                updateNotification(remineTime);

                if (timerListener != null)
                    timerListener.onTick(remineTime);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d("onStartCommandTimer");
        // A stored -1 marks a completed countdown; it becomes a stopped zero count so a sticky
        // restart does not resume from it.
        if (Timer.getRemineTime(getApplicationContext()) == -1) {
            Timer.setRemineTime(getApplicationContext(), 0);
            Timer.setRunning(getApplicationContext(), false);
        }
        // onCreate already ran initTimer with the flag still false, so this second call is the one
        // that resumes a countdown stored as running.
        isRunning = Timer.isRunning(getApplicationContext());
        initTimer();
        return START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        LogHelper.d("onCreate TimerService", isRunning);
        // isRunning is still false here, so this only makes the Handler and the notification
        // views.
        initTimer();
        super.onCreate();
    }

    private void initTimer() {
        LogHelper.d("inittimer", handler != null, isRunning, remineTime);
        handler = new Handler();
        // Stops any previous ticking so two Timers never decrement the same count.
        if (timer != null)
            timer.cancel();
        // startTimer calls updateNotification, which needs contentView and notificationManager
        // from an earlier createNotification call.
        // A live instance keeps its exact count; only a new one resumes from the stored snapshot.
        if (isRunning)
            startTimer(remineTime > 0 ? remineTime : Timer.getRemineTime(getApplicationContext()));
        createNotification();
    }

    public void setTimerListener(TimerListener _timerListener) {
        timerListener = _timerListener;
    }

    public int getSecond() {
        return remineTime;
    }

    public int getStartTimeSecond() {
        return Timer.getStartTime(getApplicationContext());
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void startTimer(String time) {
        // Parses an "H:M" string into seconds, e.g. "1:30" gives 3600 + 1800 = 5400; anything
        // after a second colon is ignored, and a string without a colon or with non-digits throws.
        this.remineTime = Integer.parseInt(time.split(":")[0]) * 60 * 60 + Integer.parseInt(time.split(":")[1]) * 60;
        // Only this entry point records the value getStartTimeSecond returns; the other two keep
        // the previous one.
        Timer.setStartTime(getApplicationContext(), remineTime);
        startTimer(this.remineTime);
    }

    public void startTimer() {
        // Resumes from the stored count, which pauseTimer writes exactly.
        remineTime = Timer.getRemineTime(getApplicationContext());
        LogHelper.d("remineTime=" + remineTime + " *** isRunning=" + isRunning);
        startTimer(remineTime);
    }

    public void startTimer(int time) {
        LogHelper.d("startChronometer", isRunning, time);
        // The flag and count are stored before scheduling, so a service restart after this point
        // resumes from this value.
        Timer.setRunning(getApplicationContext(), true);
        isRunning = true;
        remineTime = time;
        Timer.setRemineTime(getApplicationContext(), time);
        if (timer != null)
            timer.cancel();
        // A cancelled java.util.Timer cannot be scheduled again, so each start creates a new one.
        timer = new java.util.Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(timerRunable);
            }
        };

        // First tick one second after starting, then every second; at a fixed rate, late runs are
        // caught up, each posted as its own tick.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        // Shows the notification at once only for a whole number of minutes, e.g. 5400; a start
        // from 5430 stays hidden until the tick that reaches 5400.
        updateNotification(getSecond());
    }

    public void pauseTimer() {
        Timer.setRunning(getApplicationContext(), false);
        // Stores the exact count, unlike the 30-second snapshots, so startTimer() resumes without
        // losing seconds.
        Timer.setRemineTime(getApplicationContext(), remineTime);
        isRunning = false;
        if (timer != null)
            timer.cancel();
        hideNotification();
    }

    public void resetTimer() {
        if (timer != null)
            timer.cancel();
        Timer.setRunning(getApplicationContext(), false);
        isRunning = false;
        hideNotification();
        remineTime = 0;
        Timer.setRemineTime(getApplicationContext(), 0);
        // Clearing the start time too leaves no trace of the countdown; listeners then receive 0.
        Timer.setStartTime(getApplicationContext(), 0);
        if (timerListener != null)
            timerListener.onTick(0);
    }

    public void completeTimer() {
        LogHelper.d("completeTimer");
        hideNotification();
        if (timer != null)
            timer.cancel();
        remineTime = -1;
        Timer.setRemineTime(getApplicationContext(), remineTime);
        isRunning = false;
        Timer.setRunning(getApplicationContext(), false);
        if (timerListener != null)
            timerListener.onTick(-1);
        Intent intent = MainActivity.getIntentForOpenTimer(getApplicationContext());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Turn the screen on before opening the timer screen
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "darsyar:tagforclassxyz");
        // Held for its timeout, so the screen stays on while the timer screen opens.
        wakeLock.acquire(60 * 1000L);
        LogHelper.d("mklkljkl");
        startActivity(intent);
    }

    public void createNotification() {
        LogHelper.d("Timer_creating notification");
        // The RemoteViews kept in the field is the one updateNotification edits before rebuilding,
        // so views and builder must come from the same call.
        contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.timer_notification_item);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                MainActivity.getIntentForOpenTimer(getApplicationContext()), (UtilsHelper.getPendingFlags()));
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need a channel; once a channel exists, its sound and vibration
            // settings stay as first created.
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", "CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
            mBuilder.setChannelId("CHANNEL_ID");
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        } else
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.timer_title));
        mBuilder.setSound(null);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentIntent(contentIntent);
        // Not ongoing and auto-cancelled, so the user can swipe it away or clear it by tapping;
        // the next whole minute posts it again.
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mBuilder.setContent(contentView);
        mBuilder.setTicker(getString(R.string.timer_title));
        mBuilder.setVibrate(null);


    }

    public void updateNotification(long remineTime) {
        // Refresh the notification once per minute
        if (remineTime % 60 == 0) {
            // Hours wrap at 24, e.g. 5400 gives 30 minutes and 1 hour, shown as 01:30:00, while
            // 90000 seconds (25 hours) shows 01:00:00.
            long diffMinutes = (remineTime / (60)) % 60;
            long diffHours = (remineTime / (60 * 60)) % 24;
            String time = StringHelper.add0(diffHours) + ":" + StringHelper.add0(diffMinutes) + ":00";
            contentView.setTextViewText(R.id.txtTime, StringHelper.toPersianNumber(time));
            // Rebuilding picks up the edited contentView; reusing NOTIFICATION_ID replaces the
            // earlier notification instead of adding one.
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }


    public void hideNotification() {
        LogHelper.d("Timer_hide notification");
        // notificationManager is set only by createNotification, so the check covers calls made
        // before it.
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Returned from onBind; a client in the same process calls getService to use this instance and
     * its public methods directly.
     */
    public class VaghtTalastBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    private final IBinder mBinder = new VaghtTalastBinder();

    @Override
    public void onDestroy() {
        // Stops the background Timer so it no longer posts ticks; the stored state stays for the
        // next start.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
        LogHelper.d("Service_onDestroy");
    }

    /**
     * onTick gets the seconds left on each tick, 0 after a reset and -1 on completion.
     */
    public interface TimerListener {
        public void onTick(long time);
    }
}
