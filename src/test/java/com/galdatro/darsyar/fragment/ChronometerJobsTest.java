/*
 * Robolectric tests for ChronometerFragment's stopwatch and countdown tabs, run against real
 * StopwatchService and TimerService objects. services() builds and starts both services and
 * registers their binders with the shadow application, so the fragment's bindService calls receive
 * them. open() shows a new fragment whose menu listener calls MainActivity's private ldFragment by
 * reflection, so moving to another screen works as in the app. Results are read from three places:
 * the hour, minute and second views; the ongoing notifications looked up by id; and the values
 * stored through Stopwatch and Timer. setUp clears the fragment's static service references, which
 * would otherwise survive from an earlier test. It also gives the media player shadow empty media
 * info for any source it is handed.
 */
package com.galdatro.darsyar.fragment;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Stopwatch;
import com.galdatro.darsyar.domain.Timer;
import com.galdatro.darsyar.service.StopwatchService;
import com.galdatro.darsyar.service.TimerService;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.click;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChronometerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;
    private ServiceController<StopwatchService> stopwatch;
    private ServiceController<TimerService> timer;

    @Before
    public void setUp() {
        // These static fields outlive a test. Nulling them makes the fragment use the services
        // this test creates.
        ChronometerFragment.stopwatchService = null;
        ChronometerFragment.timerService = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Creates the two services as the system would and lets bindService hand out their binders. */
    private void services() {
        Intent si = new Intent(app, StopwatchService.class);
        // Created and started as a started service with flags 0 and start id 1. Its onBind binder
        // is then handed to the shadow for bindService.
        stopwatch = Robolectric.buildService(StopwatchService.class, si).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(si, si.getComponent(), stopwatch.get().onBind(si));
        Intent ti = new Intent(app, TimerService.class);
        timer = Robolectric.buildService(TimerService.class, ti).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ti, ti.getComponent(), timer.get().onBind(ti));
    }

    /** The timer screen, opened from behind the account check, its menu calls going to MainActivity. */
    private View open() throws Exception {
        // The activity is reused across calls within a test, so a reopened screen lives in the
        // same activity while the services keep running.
        if (a == null) {
            a = AppRun.startMain();
        }
        Method ld = MainActivity.class.getDeclaredMethod("ldFragment", int.class, String.class);
        ld.setAccessible(true);
        ChronometerFragment f = new ChronometerFragment();
        // A failed reflective call is rethrown as AssertionError, so it fails the test instead of
        // being swallowed by the listener.
        f.setMainMenuListener((what, text) -> {
            try {
                ld.invoke(a, what, text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return AppRun.show(a, f).getView();
    }

    private static String shown(View root) {
        // Each field is two digits, so comparing these strings follows time order. The tests rely
        // on this in their compareTo checks.
        return text(root, R.id.txtHour) + ":" + text(root, R.id.txtMinute) + ":" + text(root, R.id.txtSecond);
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, which is how the tests check
        // that pausing or resetting removed it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void confirmReset(View root, boolean yes) {
        click(root, R.id.btnReset);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_chronometr_msg), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Checks the dialog's message first, then presses negative for "yes" and positive for
        // "no".
        d.getButton(yes ? Dialog.BUTTON_NEGATIVE : Dialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    private static int visible(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void stopwatchStartsPausesResumesSurvivesTheScreenAndResets() throws Exception {
        services();
        View root = open();
        assertEquals("00:00:00", shown(root));
        assertEquals(View.VISIBLE, visible(root, R.id.btnStart));
        click(root, R.id.btnStart);
        assertEquals(View.VISIBLE, visible(root, R.id.btnPause));
        Notification n = notification(203650);
        assertNotNull(n);
        // The notification's content intent reopens MainActivity on the timer tab through
        // EXTRA_TAB_ID.
        assertEquals(MainActivity.INDEX_TIMER, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("EXTRA_TAB_ID", -1));
        // Inflates the notification's remote view to read its text. There the time is written in
        // Persian digits, while the screen uses Latin digits.
        TextView time = n.contentView.apply(app, null).findViewById(R.id.txtTime);
        assertEquals("۰۰:۰۰:۰۰", time.getText().toString());

        // Waiting until at least two seconds have passed makes the paused value nonzero.
        AppRun.waitFor(() -> text(root, R.id.txtSecond).compareTo("02") >= 0);
        click(root, R.id.btnPause);
        assertEquals(View.VISIBLE, visible(root, R.id.btnStart));
        assertNull(notification(203650));
        String paused = shown(root);
        // After 1.5 s and an idle looper the display is unchanged, so a paused stopwatch does not
        // tick.
        Thread.sleep(1500);
        AppRun.idle();
        assertEquals(paused, shown(root));
        click(root, R.id.btnStart);
        // The display must pass the paused value, so resuming continued the count rather than
        // starting it again.
        AppRun.waitFor(() -> shown(root).compareTo(paused) > 0);

        // the screen is closed and opened again: the service kept counting
        AppRun.openFromDrawer(a, MainActivity.INDEX_ABOUT);
        String before = shown(root);
        Thread.sleep(1100);
        View again = open();
        assertTrue(shown(again).compareTo(before) > 0);
        assertEquals(View.VISIBLE, visible(again, R.id.btnPause));
        // the system makes the service again: it goes on from the state it stored
        String kept = shown(again);
        // Recreation by the system is simulated: the old instance is forgotten and new services
        // are built. The new stopwatch must resume from what was stored. The old instance is kept
        // so it can be paused at the end.
        StopwatchService first = ChronometerFragment.stopwatchService;
        ChronometerFragment.stopwatchService = null;
        services();
        again = open();
        assertTrue(shown(again).compareTo(kept) >= 0);
        assertEquals(View.VISIBLE, visible(again, R.id.btnPause));

        // Answering "no" must leave the stopwatch running.
        confirmReset(again, false);
        assertTrue(Stopwatch.isRunning(app));
        confirmReset(again, true);
        assertEquals("00:00:00", shown(again));
        assertEquals(View.VISIBLE, visible(again, R.id.btnStart));
        assertTrue(!Stopwatch.isRunning(app) && Stopwatch.getTime(app) == 0);
        assertNull(notification(203650));
        first.pauseStopwatch(); // the replaced instance ticks no more
    }

    @Test
    public void countdownPausesResumesResetsAndEndsOpeningTheAppOnTheTimer() throws Exception {
        services();
        View root = open();
        // On the countdown tab, start first opens a length picker.
        click(root, R.id.tabTimer);
        click(root, R.id.btnStart);
        View picker = StudyTimeJobsTest.picker(a);
        // The picker starts at 3 hours.
        assertEquals(3, ((NumberPicker) picker.findViewById(R.id.npHour)).getValue());
        click(picker, R.id.btnSelect);
        assertEquals(View.VISIBLE, visible(root, R.id.btnPause));
        // One second after starting from 3 hours, the display reads 02:59 and some seconds.
        AppRun.waitFor(() -> shown(root).startsWith("02:59:"));
        click(root, R.id.btnPause);
        assertNull(notification(203651));
        String paused = shown(root);
        // The stored remainder is in seconds and matches the display. For example, 02:59:57 gives
        // 57 + 7200 + 3540 = 10797.
        assertEquals(Integer.parseInt(text(root, R.id.txtSecond)) + 2 * 3600 + 59 * 60, Timer.getRemineTime(app));
        // resumed from what was left: no new length is asked for
        click(root, R.id.btnStart);
        // Resuming shows no picker, because the countdown goes on from the stored remainder.
        assertNull(StudyTimeJobsTest.shown(a, DateTimePickerFragment.class));
        AppRun.waitFor(() -> shown(root).compareTo(paused) < 0);
        confirmReset(root, true);
        assertEquals("00:00:00", shown(root));
        assertEquals(0, Timer.getRemineTime(app));
        assertEquals(View.VISIBLE, visible(root, R.id.btnStart));

        // Starts a new countdown, whose notification then reads one minute.
        StudyTimeJobsTest.pick(a, root, R.id.btnStart, StudyTimeJobsTest.TIME, 0, 1);
        TextView time = notification(203651).contentView.apply(app, null).findViewById(R.id.txtTime);
        assertEquals("۰۰:۰۱:۰۰", time.getText().toString());
        click(root, R.id.btnPause);
        // While paused, the stored remainder is cut to 2 seconds so the resumed countdown ends
        // almost at once.
        Timer.setRemineTime(app, 2);
        click(root, R.id.btnStart);
        AppRun.waitFor(() -> visible(root, R.id.txtCompleteTimer) == View.VISIBLE);
        // The message names the one-minute length that was picked, not the 2 seconds left at
        // resume.
        assertEquals("زمان ۱ دقیقه به پایان رسید.", text(root, R.id.txtCompleteTimer));
        assertEquals(View.VISIBLE, visible(root, R.id.btnOkCompleteTimer));
        // The clock row, the parent of the hour view, is hidden while the completion message
        // shows.
        assertEquals(View.GONE, ((View) root.findViewById(R.id.txtHour).getParent()).getVisibility());
        // Finishing the countdown also started MainActivity on the timer tab.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MainActivity.INDEX_TIMER, opened.getIntExtra("EXTRA_TAB_ID", -1));
        // Acknowledging the message returns the tab to its idle state at zero.
        click(root, R.id.btnOkCompleteTimer);
        assertEquals(View.VISIBLE, visible(root, R.id.btnStart));
        assertEquals(View.GONE, visible(root, R.id.txtCompleteTimer));
        assertEquals("00:00:00", shown(root));
    }

    @Test
    public void servicesEndedWhileCountingTickNoMore() throws Exception {
        services();
        View root = open();
        click(root, R.id.btnStart);
        AppRun.waitFor(() -> text(root, R.id.txtSecond).compareTo("01") >= 0);
        // The stopwatch service is destroyed mid-count. The display then stays the same over 1.5
        // s, so nothing updates it any more.
        stopwatch.destroy();
        AppRun.idle();
        String shown = shown(root);
        Thread.sleep(1500);
        AppRun.idle();
        assertEquals(shown, shown(root));

        click(root, R.id.tabTimer);
        StudyTimeJobsTest.pick(a, root, R.id.btnStart, StudyTimeJobsTest.TIME, 0, 1);
        // For the timer, getSecond holds the seconds left. Below 60 means the one-minute countdown
        // has begun.
        AppRun.waitFor(() -> timer.get().getSecond() < 60);
        timer.destroy();
        AppRun.idle();
        // After destroy, the remaining count must stay frozen.
        int left = timer.get().getSecond();
        Thread.sleep(1500);
        AppRun.idle();
        assertEquals(left, timer.get().getSecond());
    }

    @Test
    public void servicesStartedAgainGoOnFromTheirOwnCount() throws Exception {
        // the system makes the stopwatch again a whole minute into its count
        Stopwatch.setRunning(app, true);
        // The start time is stored 60 000 ms in the past with running set. The new service derives
        // its count from this, so it reads 60 seconds.
        Stopwatch.setTime(app, System.currentTimeMillis() - 60_000);
        services();
        assertEquals(60, stopwatch.get().getSecond());

        View root = open();
        click(root, R.id.tabTimer);
        StudyTimeJobsTest.pick(a, root, R.id.btnStart, StudyTimeJobsTest.TIME, 0, 1);
        AppRun.waitFor(() -> timer.get().getSecond() < 59);
        int left = timer.get().getSecond();
        // A second start command (start id 2) on a running timer must not push its remainder back
        // up.
        timer.startCommand(0, 2);
        assertTrue(timer.get().getSecond() <= left);
        stopwatch.destroy();
        timer.destroy();
    }

    @Test
    public void savingTheMeasuredTimeOpensStudyTimeFilledIn() throws Exception {
        // A stored lap of 90 minutes in milliseconds is shown as 01:30:00.
        Stopwatch.setLap(app, 90 * 60 * 1000L);
        services();
        View root = open();
        assertEquals("01:30:00", shown(root));
        // Saving moves to StudyTimeFragment through the reflective menu listener.
        click(root, R.id.btnSave);
        StudyTimeFragment f = (StudyTimeFragment) AppRun.current(a);
        assertEquals(a.getString(R.string.study_time), a.getTitle());
        View input = f.getView().findViewById(R.id.vgInput);
        assertEquals(View.VISIBLE, input.getVisibility());
        // End minus start must be 90 minutes. Adding 1440 before the modulo handles a span past
        // midnight: 23:00 (1380) to 00:30 (30) gives −1350, then +1440 % 1440 = 90.
        int minutes = DateHelper.strTimeToMinute(text(input, R.id.txtEndTime)) - DateHelper.strTimeToMinute(text(input, R.id.txtStartTime));
        assertEquals(90, (minutes + 1440) % 1440);
        // The lap is cleared once it has been handed to the study time form.
        assertEquals(0, Stopwatch.getLap(app));
    }
}
