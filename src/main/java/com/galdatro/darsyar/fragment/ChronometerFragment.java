/*
 * Shows a stopwatch tab and a countdown timer tab over one shared digit display, while the
 * counting itself is done by two bound services held in static fields. onStart binds both
 * services; each connection callback stores its service, attaches a tick listener that redraws
 * only when its own tab is selected, then picks a tab and calls initTab. initTab and the tick
 * listeners feed seconds into show, which lays out the running or finished view, and setupBtn,
 * which mirrors the service's running state onto Start and Pause. The buttons send their commands
 * to whichever service matches TAB, and Save passes the seconds on to the main menu listener.
 */
package com.galdatro.darsyar.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Timer;
import com.galdatro.darsyar.service.StopwatchService;
import com.galdatro.darsyar.service.TimerService;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.LogHelper;

public class ChronometerFragment extends VTFragment {

    private final int TAB_STOPWATCH = 0;
    private final int TAB_TIMER = 1;
    RippleView btnStart;
    RippleView btnPause;
    RippleView btnReset;
    RippleView btnSave;
    RippleView tabTimer;
    RippleView tabStopwatch;
    RippleView btnOkCompleteTimer;
    TextView txtHour;
    TextView txtMinute;
    TextView txtSecond;
    TextView txtCompleteTimer;
    ImageView imgLogo;
    View indTabTimer;
    View indTabStopwatch;
    /**
     * Selected tab; stays on the stopwatch until a service connection overwrites it.
     */
    private int TAB = TAB_STOPWATCH;
    View rootview;
    /**
     * Static, so the service objects outlive this fragment and are shared by every instance of it;
     * onServiceDisconnected sets them back to null.
     */
    public static StopwatchService stopwatchService;
    public static TimerService timerService;
    /**
     * Keeps the finish tone to one play per countdown; show sets it when the tone plays and Start
     * clears it only when a new duration is being picked.
     */
    boolean played = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_chronometer, container, false);
        txtHour = rootview.findViewById(R.id.txtHour);
        txtMinute = rootview.findViewById(R.id.txtMinute);
        txtSecond = rootview.findViewById(R.id.txtSecond);
        imgLogo = rootview.findViewById(R.id.imgLogo);
        btnStart = rootview.findViewById(R.id.btnStart);
        btnPause = rootview.findViewById(R.id.btnPause);
        txtCompleteTimer = rootview.findViewById(R.id.txtCompleteTimer);
        btnOkCompleteTimer = rootview.findViewById(R.id.btnOkCompleteTimer);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //startTimer
                if (TAB == TAB_TIMER) {
                    // A positive remaining count means a paused countdown, which resumes without
                    // asking for a duration again.
                    if (timerService.getSecond() > 0) {
                        btnPause.setVisibility(View.VISIBLE);
                        btnStart.setVisibility(View.GONE);
                        timerService.startTimer();
                    } else {
                        played = false;
                        // With nothing left to resume, the user picks a new duration in a time
                        // picker that opens at "03:00"; the timer only starts once a value is
                        // chosen.
                        final DateTimePickerFragment dateTimePickerFragment = DateTimePickerFragment.newInstance("03:00", DateTimePickerFragment.TIME_TYPE);
                        dateTimePickerFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                            @Override
                            public void onSelectDateTimeListener(String dateTime) {
                                btnPause.setVisibility(View.VISIBLE);
                                btnStart.setVisibility(View.GONE);
                                timerService.startTimer(dateTime);
                            }
                        });
                        dateTimePickerFragment.show(dorfakActivity.getSupportFragmentManager(), null);
                    }

                } else if (TAB == TAB_STOPWATCH) {
                    // The buttons are swapped here before the service call; setupBtn later
                    // realigns them with isRunning.
                    btnPause.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                    stopwatchService.startStopwatch();
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pauseTimer
                btnPause.setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);


                if (TAB == TAB_TIMER) {
                    timerService.pauseTimer();
                } else if (TAB == TAB_STOPWATCH) {
                    stopwatchService.pauseStopwatch();
                }
            }
        });
        btnReset = rootview.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset asks for confirmation first; only the yes answer resets the service for
                // the current tab.
                final MaterialDialog dialog = new MaterialDialog(dorfakActivity);
                // The yes answer is wired to the negative button and no to the positive one, so
                // swapping these calls swaps what each button does.
                dialog.setNegativeButton(R.string.yes, view -> {
                    dialog.dismiss();

                    //resetTimer
                    btnPause.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);

                    if (TAB == TAB_TIMER) {
                        timerService.resetTimer();
                    } else if (TAB == TAB_STOPWATCH) {
                        stopwatchService.resetStopwatch();
                    }
                });
                dialog.setPositiveButton(R.string.no,
                        view -> dialog.dismiss());
                dialog.setMessage(R.string.confirm_chronometr_msg).show();

            }
        });
        // Dismisses the finished-timer view: resetting the timer clears its finished count, and
        // setupBtn restores Start/Pause for the now idle service.
        btnOkCompleteTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timerService.resetTimer();
                setupBtn();
            }
        });

        btnSave = rootview.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //zaman ino be fragment ersal mikonim
                if (mainMenuListener != null) {
                    // The timer reports its configured duration, not its remaining count, while
                    // the stopwatch reports elapsed seconds; the value is sent as a decimal
                    // string.
                    int second = 0;
                    if (TAB == TAB_TIMER) {
                        second = timerService.getStartTimeSecond();
                    } else if (TAB == TAB_STOPWATCH) {
                        second = stopwatchService.getSecond();
                    }
                    mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_STUDY_TIME_WITH_TIME, second + "");
                }

                // The reset runs even when no listener is set, so pressing Save always clears the
                // current count.
                if (TAB == TAB_TIMER) {
                    timerService.resetTimer();
                } else if (TAB == TAB_STOPWATCH) {
                    stopwatchService.resetStopwatch();
                }
            }
        });

        indTabTimer = rootview.findViewById(R.id.indTabTimer);
        indTabStopwatch = rootview.findViewById(R.id.indTabStopwatch);
        tabTimer = rootview.findViewById(R.id.tabTimer);
        tabTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab click only switches TAB and redraws; neither service is paused or started.
                TAB = TAB_TIMER;
                initTab();
            }
        });
        tabStopwatch = rootview.findViewById(R.id.tabStopwatch);
        tabStopwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TAB = TAB_STOPWATCH;
                initTab();
            }
        });
        return rootview;
    }

    /**
     * Draws the selected tab: logo, indicator colour, the service's current seconds and the button
     * state. The digits are skipped while that service is not yet connected.
     */
    private void initTab() {
        if (TAB == TAB_TIMER) {
            imgLogo.setImageResource(R.drawable.ic_hourglass);
            indTabTimer.setBackgroundColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
            indTabStopwatch.setBackgroundColor(Color.TRANSPARENT);

            if (timerService != null) {
                show(timerService.getSecond());
            }
        } else if (TAB == TAB_STOPWATCH) {
            imgLogo.setImageResource(R.drawable.ic_stopwatch);
            indTabTimer.setBackgroundColor(Color.TRANSPARENT);
            indTabStopwatch.setBackgroundColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
            if (stopwatchService != null) {
                show(stopwatchService.getSecond());
            }
        }
        setupBtn();
    }

    /**
     * Stores the stopwatch service on connect and routes its ticks to show only while the
     * stopwatch tab is selected.
     */
    private ServiceConnection mConnectionStopwatch = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            StopwatchService.VaghtTalastBinder stopwatchBinder = (StopwatchService.VaghtTalastBinder) binder;
            LogHelper.d("(stopwatchService == null)->" + (ChronometerFragment.stopwatchService == null));
            // An existing static instance is kept, so the service object from the first connection
            // stays in use across later bindings.
            if (ChronometerFragment.stopwatchService == null) {
                ChronometerFragment.stopwatchService = stopwatchBinder.getService();
            }
            ChronometerFragment.stopwatchService.setStopwatchListener(new StopwatchService.StopwatchListener() {
                @Override
                public void onTick(long second) {
                    if (TAB == TAB_STOPWATCH) {
                        show(second);
                    }


                }
            });
            // A running stopwatch selects its own tab, otherwise the timer tab. Both connections
            // overwrite TAB, so whichever connects later decides the tab shown.
            TAB = stopwatchService.isRunning() ? TAB_STOPWATCH : TAB_TIMER;
            initTab();
        }

        public void onServiceDisconnected(ComponentName className) {
            ChronometerFragment.stopwatchService = null;
        }

    };

    private ServiceConnection mConnectionTimer = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // Same steps as the stopwatch connection, for the timer service and its ticks.
            TimerService.VaghtTalastBinder timerBinder = (TimerService.VaghtTalastBinder) binder;
            LogHelper.d("(timerService == null)->" + (ChronometerFragment.timerService == null));
            if (ChronometerFragment.timerService == null) {
                ChronometerFragment.timerService = timerBinder.getService();
            }
            ChronometerFragment.timerService.setTimerListener(new TimerService.TimerListener() {
                @Override
                public void onTick(long second) {
                    if (TAB == TAB_TIMER) {
                        show(second);
                    }

                }
            });
            // An idle timer with a count of 0 or more selects the stopwatch tab; a running timer,
            // or a count of -1, selects the timer tab. For example, count 0 and idle gives
            // stopwatch, count -1 gives timer and so the finished view.
            TAB = timerService.getSecond() > -1 && !timerService.isRunning() ? TAB_STOPWATCH : TAB_TIMER;
            initTab();
        }

        public void onServiceDisconnected(ComponentName className) {
            ChronometerFragment.timerService = null;
        }

    };

    @Override
    public void onStart() {
        // BIND_AUTO_CREATE creates each service if it is not yet running, so the connection
        // callbacks above fire after every start of the fragment.
        Intent stopwatchServiceIntent = new Intent(dorfakActivity, StopwatchService.class);
        dorfakActivity.bindService(stopwatchServiceIntent, mConnectionStopwatch,
                Context.BIND_AUTO_CREATE);

        Intent timerServiceIntent = new Intent(dorfakActivity, TimerService.class);
        dorfakActivity.bindService(timerServiceIntent, mConnectionTimer,
                Context.BIND_AUTO_CREATE);

        super.onStart();
    }

    @Override
    public void onStop() {
        // The services outlive this screen, so their tick listeners are cleared here; binding
        // again in onStart sets them anew.
        if (stopwatchService != null)
            stopwatchService.setStopwatchListener(null);
        if (timerService != null)
            timerService.setTimerListener(null);
        // Each unbind matches a bind in onStart, so onStart must have run before this.
        dorfakActivity.unbindService(mConnectionStopwatch);
        dorfakActivity.unbindService(mConnectionTimer);
        super.onStop();
    }


    /**
     * Redraws the display for a seconds count. On the timer tab, -1 marks a finished countdown and
     * swaps the time and reset rows for the completion message, OK and Save. The stopwatch tab
     * always shows the time row with Save.
     */
    private void show(long second) {

        if (TAB == TAB_TIMER) {
            // Anything below -1 is treated as finished too, so overshooting ticks still reach the
            // finished view.
            if (second < -1) {
                second = -1;
            }
            if (second == -1) {
                ((View) txtHour.getParent()).setVisibility(View.GONE);
                ((View) btnReset.getParent()).setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                txtCompleteTimer.setVisibility(View.VISIBLE);
                btnOkCompleteTimer.setVisibility(View.VISIBLE);
                try {

                    // The stored start time is in seconds and is turned into minutes for the
                    // message, e.g. 5400 becomes 90. Any exception leaves the message text as it
                    // was.
                    int time = Timer.getStartTime(dorfakActivity) / 60;
                    txtCompleteTimer.setText(getString(R.string.complete_timer_msg,
                            DateHelper.minuteToHoureMinuteStyledString(time)));
                } catch (Exception ex) {

                }
                // Later ticks that still report -1 skip the tone because played is already true.
                if (!played) {
                    final MediaPlayer mp = MediaPlayer.create(dorfakActivity, R.raw.short_sms_tone);
                    // The player is released once the tone has played.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                    played = true;
                }
            } else {
                ((View) txtHour.getParent()).setVisibility(View.VISIBLE);
                ((View) btnReset.getParent()).setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
                txtCompleteTimer.setVisibility(View.GONE);
                btnOkCompleteTimer.setVisibility(View.GONE);
            }
        } else if (TAB == TAB_STOPWATCH) {
            btnSave.setVisibility(View.VISIBLE);
            ((View) txtHour.getParent()).setVisibility(View.VISIBLE);
            ((View) btnReset.getParent()).setVisibility(View.VISIBLE);
            txtCompleteTimer.setVisibility(View.GONE);
            btnOkCompleteTimer.setVisibility(View.GONE);
        }

        // Splits the count into two-digit fields, with hours wrapping at 24. For example, 3725
        // gives 01:02:05 and 90000 gives 01:00:00.
        txtHour.setText(StringHelper.add0((second / (60 * 60L)) % 24L));
        txtMinute.setText(StringHelper.add0((second / 60L) % 60L));
        txtSecond.setText(StringHelper.add0(second % 60L));
    }

    /**
     * Shows Pause while the tab's service is running and Start otherwise. It changes nothing when
     * that service is not connected.
     */
    protected void setupBtn() {
        if (TAB == TAB_TIMER && timerService != null) {
            if (timerService.isRunning()) {
                btnPause.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.GONE);
            } else {
                btnPause.setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);
            }
        } else if (TAB == TAB_STOPWATCH) {
            if (stopwatchService != null) {
                if (stopwatchService.isRunning()) {
                    btnPause.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                } else {
                    btnPause.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
