/*
 * Runs a countdown in seconds as a bound, sticky service, and copies its count and running flag
 * into the Timer store so that a recreated instance can resume. A java.util.Timer fires once a
 * second on its own thread and only posts timerRunable to handler, so counting, the notification
 * and the listener all run on the handler's thread. Bound clients reach the instance through
 * VaghtTalastBinder and drive it with the startTimer overloads, pauseTimer and resetTimer.
 * Reaching zero calls completeTimer, which stores -1, wakes the screen and opens the timer screen.
 */
package com.galdatro.darsyar.service;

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

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Timer;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.utils.LogHelper;

import java.util.TimerTask;

public class TimerServiceOld extends Service {
    private final static String TAG = "Timer";
    /**
     * Used both to post and to cancel, so each tick replaces the same entry and hideNotification
     * removes it.
     */
    private static final int NOTIFICATION_ID = 203651;
    /**
     * Recreated by each initTimer call; ticks from the background timer are posted onto it.
     */
    Handler handler;
    java.util.Timer timer;
    TimerTask timerTask;
    /**
     * Seconds left. It is 0 when idle or reset and -1 after the countdown completes.
     */
    private int remineTime = 0;
    private boolean isRunning = false;
    private Runnable timerRunable = new Runnable() {
        @Override
        public void run() {
            LogHelper.d("tick: remine=",remineTime,", running=",isRunning);
            if(isRunning) {
                // Decrements before checking, so a start of 3 completes on the third tick: 3, 2,
                // 1, 0.
                remineTime--;
                if(remineTime == 0){
                    completeTimer();
                }
                // Checked after completeTimer has set the count to -1, so the finishing tick
                // returns here without touching the notification or the listener.
                if(remineTime <= 0){
                    if(timer != null){
                        timer.cancel();
                    }
                    return;
                }

                // The count is stored only every 30 seconds, so the stored value can trail by up
                // to 29; from 65 it is written at 60 and at 30. pauseTimer stores the exact count.
                if(remineTime %30 == 0){
                    Timer.setRemineTime(getApplicationContext(),remineTime);
                }
                // contentView and mBuilder come from createNotification, which initTimer runs
                // right after scheduling; the first tick comes a second later.
                updateNotification(remineTime);
                if (timerListener != null) {
                    timerListener.onTick(remineTime);
                }
            }
        }
    };

    /**
     * A single listener; setting another replaces it, and null means no callbacks.
     */
    private TimerListener timerListener;
    private RemoteViews contentView;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private final  IBinder mBinder = new VaghtTalastBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d("onStartCommandTimer");
        // -1 marks a finished countdown, and it is reset to an idle 0 here so that the stored flag
        // below does not resume it.
        if (Timer.getRemineTime(getApplicationContext()) == -1) {
            Timer.setRemineTime(getApplicationContext(),0);
            Timer.setRunning(getApplicationContext(),false);
        }
        isRunning = Timer.isRunning(getApplicationContext());
        initTimer();

        // The intent is never read, so the null intent that a sticky restart may pass is harmless.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        LogHelper.d("onCreate TimerService",isRunning);
        // isRunning still has its default false here, so this call only cancels and builds the
        // notification; onStartCommand reads the stored flag and calls initTimer again to resume.
        initTimer();
        super.onCreate();

    }

    private void initTimer(){
        LogHelper.d("inittimer", handler != null,isRunning,remineTime);
        // Handler() binds to the calling thread's looper, which is the main thread for onCreate
        // and onStartCommand.
        handler = new Handler();
        if (timer != null) {
            timer.cancel();
        }
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A live instance keeps its exact count; only a new one resumes from the stored snapshot.
        if (isRunning) {
            startTimer(remineTime > 0 ? remineTime : Timer.getRemineTime(getApplicationContext()));
        }
        createNotification();
    }
    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public int getSecond() {
        return remineTime;
    }

    public int getStartTimeSecond(){
        return Timer.getStartTime(getApplicationContext());
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Parses "HH:MM" into seconds and ignores any further fields; "01:30" gives 3600 + 1800 =
     * 5400. Input without a colon or with non-digits throws. The total is also stored as the start
     * time read by getStartTimeSecond.
     */
    public void startTimer(String time) {
        remineTime = Integer.parseInt(time.split(":")[0])*3600 + Integer.parseInt(time.split(":")[1])*60;
        Timer.setStartTime(getApplicationContext(),remineTime);
        startTimer(remineTime);
    }

    /**
     * Resumes from the stored count, which pauseTimer wrote exactly.
     */
    public void startTimer() {
        remineTime = Timer.getRemineTime(getApplicationContext());
        LogHelper.d("remineTime="+remineTime+" *** isRunning="+isRunning);
        startTimer(remineTime);
    }

    /**
     * Every start goes through here. It marks the timer running in memory and in the store, then
     * replaces the scheduler, because a cancelled java.util.Timer cannot be scheduled again. The
     * first tick comes after 1 s and then every 1 s at a fixed rate.
     */
    public void startTimer(int remineTime) {
        LogHelper.d("startChronometer", isRunning,remineTime);
        Timer.setRunning(getApplicationContext(),true);
        this.isRunning = true;
        this.remineTime = remineTime;
        Timer.setRemineTime(getApplicationContext(),remineTime);
        if (timer != null) {
            timer.cancel();
        }
        timer = new java.util.Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and posting hands the tick to
                // handler's thread.
                handler.post(timerRunable);
            }
        };

        timer.scheduleAtFixedRate(timerTask, 1000, 1000);

    }

    /**
     * Stores the exact count before stopping, so startTimer() picks up from there.
     */
    public void pauseTimer() {
        Timer.setRunning(getApplicationContext(),false);
        Timer.setRemineTime(getApplicationContext(),remineTime);
        this.isRunning = false;

        if (timer != null) {
            timer.cancel();
        }
        hideNotification();
    }

    /**
     * Clears the count and the stored start time; the listener gets 0.
     */
    public void resetTimer() {
        if (timer != null) {
            timer.cancel();
        }
        Timer.setRunning(getApplicationContext(),false);
        this.isRunning = false;
        hideNotification();
        remineTime = 0;
        Timer.setRemineTime(getApplicationContext(),0);
        Timer.setStartTime(getApplicationContext(),0);
        if (timerListener != null) {
            timerListener.onTick(0);
        }
    }

    /**
     * Called from the tick that reaches 0. -1 tells the listener and onStartCommand that the
     * countdown finished, as distinct from the 0 that a reset gives.
     */
    public void completeTimer() {
        LogHelper.d("completeTimer");
        hideNotification();
        if (timer != null) {
            timer.cancel();
        }
        remineTime = -1;
        Timer.setRemineTime(getApplicationContext(),-1);
        this.isRunning = false;
        Timer.setRunning(getApplicationContext(),false);
        if (timerListener != null) {
            timerListener.onTick(-1);
        }

        Intent intent = MainActivity.getIntentForOpenTimer(getApplicationContext());
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Held for its timeout, so the screen stays on while the timer screen opens.
        wakeLock.acquire(60000);
        LogHelper.d("mklkljkl");
        startActivity(intent);
    }

    /**
     * Builds the notification but does not post it; updateNotification posts it on each tick.
     */
    public void createNotification() {
        LogHelper.d("Timer_creating notification");
        contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.timer_notification_item);


        Intent result =  MainActivity.getIntentForOpenTimer(getApplicationContext());
        // Set behaviour when notification clicked
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                result,
                UtilsHelper.getPendingFlags());



        // From Android 8 a notification needs a channel; this is the silent one TimerService uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder below.
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", "CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID");
        // Ongoing and not auto-cancelled, so it stays until hideNotification cancels it.
        mBuilder.setSmallIcon(R.drawable.ic_logo24dp)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent)
                .setContent(contentView)
                .setTicker(getString(R.string.timer_title));

    }
    /**
     * Splits seconds into h:m:s, so 5400 gives 1, 30, 0. Hours wrap at 24, so 90000 seconds shows
     * hour 1. The builder holds contentView, so building again picks up the new text.
     */
    public void updateNotification(long second) {
        long h =  (second / 3600) % 24;
        long m =  (second /60) % 60;
        long s =  second %60;
        String time =  StringHelper.add0(h)+":"+StringHelper.add0(m)+":"+StringHelper.add0(s);
        contentView.setTextViewText(R.id.txtTime, StringHelper.toPersianNumber(time));
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void hideNotification() {
        LogHelper.d("Timer_hide notification");
        // This is null until initTimer has run.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public interface TimerListener {
        /**
         * Receives the seconds left, 0 after a reset, or -1 after completion.
         */
        void onTick(long remineTime);
    }

    @Override
    public void onDestroy() {
        // Stops further ticks but leaves the stored flag and count as they are, so the next start
        // can resume.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        LogHelper.d("Service_onDestroy");
    }
    /**
     * getService returns this same instance to clients in the same process.
     */
    public class VaghtTalastBinder extends Binder{
        public TimerServiceOld getService(){
            return TimerServiceOld.this;
        }
    }
}
