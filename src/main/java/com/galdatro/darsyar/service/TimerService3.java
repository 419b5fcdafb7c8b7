/*
 * Runs the same one-second countdown as a foreground service, keeping its running flag and seconds
 * left in the Timer store so a sticky restart resumes them. A java.util.Timer posts timerRunable
 * to a Handler each second. The tick decrements, stores a snapshot every 10 seconds, notifies the
 * TimerListener and calls completeTimer at zero. start() and stop() drive the service's lifecycle:
 * onStartCommand puts it in the foreground with a notification built once per process. Pause,
 * reset and completion all end in stop(), so the service and its notification go away together.
 */
package com.galdatro.darsyar.service;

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
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Timer;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.utils.LogHelper;

import java.util.TimerTask;

public class TimerService3 extends Service {

    private static final String TAG = "Timer";
    private final static int NOTIFICATION_ID = 203651;
    /**
     * Chosen once per process from the clock, so it lies in 0 to 9999 and stays the same for every
     * instance and restart within that process.
     */
    private static final int foregroundNotificationId = (int) (System.currentTimeMillis() % 10000);
    /**
     * Static, so it is built once per process and shared by later instances.
     */
    private static Notification foregroundNotification = null;
    private static String foregroundNotificationChannelName = null;
    private static String foregroundNotificationChannelDescription = null;
    private int remineTime = 0;
    private TimerListener timerListener;
    private boolean isRunning = false;
    /**
     * Per instance, unlike the static name and description caches, so each instance looks up its
     * channel once.
     */
    private String foregroundNotificationChannelId = null;
    private RemoteViews contentView;
    TimerTask timerTask;
    Handler handler;
    java.util.Timer timer;

    private Runnable timerRunable = new Runnable() {

        @Override
        public void run() {
            LogHelper.d("tick: remine=", remineTime, ", running=", isRunning);
            if (isRunning) {
                remineTime--;

                // Decrementing first means a one-second start completes on the first tick;
                // completeTimer sets -1, so the next check cancels and returns.
                if (remineTime == 0) {
                    completeTimer();
                }
                if (remineTime <= 0) {
                    if (timer != null)
                        timer.cancel();
                    return;
                }
                // Stored every 10 seconds, so a restart can lose up to 9 seconds of counting; no
                // notification text changes per tick here.
                if (remineTime % 10 == 0)
                    Timer.setRemineTime(getApplicationContext(), remineTime);

                if (timerListener != null)
                    timerListener.onTick(remineTime);
            }
        }
    };

    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a service started this way must call startForeground within
            // a short limit, which onStartCommand does before anything else.
            ContextCompat.startForegroundService(context, new Intent(context, TimerService3.class));
        } else {
            context.startService(new Intent(context, TimerService3.class));
        }
    }

    public static void stop(Context context) {
        // A bound client keeps the service alive after this until it unbinds.
        context.stopService(new Intent(context, TimerService3.class));
    }

    /**
     * Started with start(), so it goes to the foreground at once. The running flag is read from
     * storage before initTimer, so it resumes only if a previous start had set it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d("onStartCommandTimer");
        // Runs on every start command, with the same cached notification, so the foreground
        // requirement is met even when nothing resumes.
        startForeground(foregroundNotificationId, getForegroundNotification());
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
        // isRunning is still false, so this first call only makes the Handler; resuming waits for
        // onStartCommand to read the stored flag.
        initTimer();
        super.onCreate();
    }

    private void initTimer() {
        LogHelper.d("inittimer", handler != null, isRunning, remineTime);
        // Bound to the calling thread's Looper; a new one is made on each call.
        handler = new Handler();
        if (timer != null)
            timer.cancel();
        // A live instance keeps its exact count; only a new one resumes from the stored snapshot.
        // startTimer() would call start() and so come back here again.
        if (isRunning)
            startTimer(remineTime > 0 ? remineTime : Timer.getRemineTime(getApplicationContext()));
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

    public void startTimer() {
        // Resumes from the stored count, which pauseTimer writes exactly.
        remineTime = Timer.getRemineTime(getApplicationContext());
        LogHelper.d("remineTime=" + remineTime + " *** isRunning=" + isRunning);
        // Order matters: startTimer(int) stores running as true first, so the start command that
        // start() triggers reads it and initTimer restarts the Timer from the live count, e.g.
        // 5400 rather than an older snapshot.
        startTimer(remineTime);
        start(getApplicationContext());
    }

    private void startTimer(int time) {
        LogHelper.d("startChronometer", isRunning, time);
        // Flag and count are stored before scheduling, so the next start command or a sticky
        // restart resumes from them.
        Timer.setRunning(getApplicationContext(), true);
        isRunning = true;
        remineTime = time;
        Timer.setRemineTime(getApplicationContext(), time);
        if (timer != null)
            timer.cancel();
        // A cancelled java.util.Timer cannot be scheduled again, so each start builds a new one;
        // its first tick comes one second later.
        timer = new java.util.Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(timerRunable);
            }
        };

        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    public void pauseTimer() {
        Timer.setRunning(getApplicationContext(), false);
        Timer.setRemineTime(getApplicationContext(), remineTime);
        isRunning = false;
        if (timer != null)
            timer.cancel();
        // Requests the service's stop; the paused count stays in storage for startTimer() to
        // resume.
        hideNotification();
    }

    public void resetTimer() {
        if (timer != null)
            timer.cancel();
        Timer.setRunning(getApplicationContext(), false);
        isRunning = false;
        // Also stops the service through hideNotification.
        hideNotification();
        remineTime = 0;
        Timer.setRemineTime(getApplicationContext(), 0);
        Timer.setStartTime(getApplicationContext(), 0);
        if (timerListener != null)
            timerListener.onTick(0);
    }

    public void completeTimer() {
        LogHelper.d("completeTimer");
        hideNotification();
        if (timer != null)
            timer.cancel();
        // -1 marks completion for listeners and storage; the stored running flag of false keeps a
        // later start command from resuming.
        remineTime = -1;
        Timer.setRemineTime(getApplicationContext(), remineTime);
        isRunning = false;
        Timer.setRunning(getApplicationContext(), false);
        if (timerListener != null)
            timerListener.onTick(-1);

        Intent intent = MainActivity.getIntentForOpenTimer(getApplicationContext());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Turn the screen on before opening the timer screen
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "darsyar:tagforclassxyz");
        // Held for its timeout, so the screen stays on while the timer screen opens.
        wakeLock.acquire(60 * 1000L);
        LogHelper.d("mklkljkl");
        startActivity(intent);
    }

    public void hideNotification() {
        LogHelper.d("Timer_hide notification");
        // Ending the service is what removes the ongoing foreground notification, since no
        // separate cancel is made.
        stop(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Cancels ticking; the stored flag and count are left as they are.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
        LogHelper.d("Service_onDestroy");
    }

    public Notification getForegroundNotification() {
        // Built only on the first call in a process; contentView is assigned only during that
        // build, and later instances reuse the result.
        if (TimerService3.foregroundNotification == null) {
            NotificationCompat.Builder builder;
            contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.timer_notification_item);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    MainActivity.getIntentForOpenTimer(getApplicationContext()), (UtilsHelper.getPendingFlags()));
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                    NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created before the builder refers to its id.
                NotificationChannel notificationChannel = new NotificationChannel("channel_location", "channel_location", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
                builder.setChannelId("channel_location");
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            } else
                builder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.timer_title));
            builder.setSound(null);
            // Ongoing and not auto-cancelled, so it stays while the service is in the foreground.
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setContent(contentView);
            builder.setTicker(getString(R.string.timer_title));
            TimerService3.foregroundNotification = builder.build();
        }

        return TimerService3.foregroundNotification;
    }

    /**
     * Caches the app name in a static field on first use; the description below works the same
     * way.
     */
    public String getForegroundNotificationChannelName() {
        if (null == foregroundNotificationChannelName)
            foregroundNotificationChannelName = getString(R.string.app_name);
        return foregroundNotificationChannelName;
    }

    public String getForegroundNotificationChannelDescription() {
        if (null == TimerService3.foregroundNotificationChannelDescription)
            TimerService3.foregroundNotificationChannelDescription = getString(R.string.app_name);
        return TimerService3.foregroundNotificationChannelDescription;
    }

    public String getForegroundNotificationChannelId() {
        if (null == foregroundNotificationChannelId) {
            // Assigned before the channel lookup, so the nested getForegroundNotificationChannelId
            // call in the constructor returns this value instead of recursing again.
            foregroundNotificationChannelId = "EasyvetService.NotificationChannel";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        NOTIFICATION_SERVICE);

                // The channel is created only if the system has none with this id, at minimum
                // importance, so later calls and instances reuse it.
                if (null == notificationManager.getNotificationChannel(foregroundNotificationChannelId)) {
                    NotificationChannel chan = new NotificationChannel(
                            getForegroundNotificationChannelId(),
                            getForegroundNotificationChannelName(),
                            NotificationManager.IMPORTANCE_MIN);
                    chan.setDescription(getForegroundNotificationChannelDescription());
                    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    chan.setVibrationPattern(null);
                    chan.setSound(null, null);
                    chan.setShowBadge(false);
                    // Settings only take effect if applied before the channel is created
                    notificationManager.createNotificationChannel(chan);
                }

            }

        }
        return foregroundNotificationChannelId;
    }

    /**
     * Returned from onBind; a client in the same process calls getService to use this instance
     * directly.
     */
    public class VaghtTalastBinder extends Binder {
        public TimerService3 getService() {
            return TimerService3.this;
        }
    }

    private final IBinder mBinder = new VaghtTalastBinder();

    /**
     * onTick gets the seconds left on each tick, 0 after a reset and -1 on completion.
     */
    public interface TimerListener {
        void onTick(long time);
    }
}
