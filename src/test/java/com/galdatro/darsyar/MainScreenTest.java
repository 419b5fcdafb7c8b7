/*
 * Exercises MainActivity under Robolectric as a user meets it: the tour on first launch and the
 * desktop later, the drawer and what each back press undoes, the intents drawer rows start, and
 * the login and activation gates on some rows. Only tests that need replies start a server, which
 * stopServer then shuts down. Late results are awaited with AppRun.waitFor, and drawer motion is
 * finished with AppRun.settle before its state is read.
 */
package com.galdatro.darsyar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.darsyar.fragment.AboutFragment;
import com.galdatro.darsyar.fragment.DesktopFragment;
import com.galdatro.darsyar.fragment.LessonFragment;
import com.galdatro.darsyar.fragment.TourChildFragment;
import com.galdatro.darsyar.fragment.TourFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty("darsyar.server");
        }
    }

    /**
     * Launching through StartApp.launch without AppRun.startMain leaves the first-time flag unset,
     * so the tour shows, titled with the help string.
     */
    @Test
    public void firstStartShowsTheTourAndALaterStartTheDesktopWithThePhrase() {
        server = AppRun.startServer();
        MainActivity first = (MainActivity) StartApp.launch();
        assertTrue(AppRun.current(first) instanceof TourFragment);
        assertEquals(first.getString(R.string.help), first.getTitle().toString());

        // Today's record from 08:00 to 09:30 is 90 minutes, which the desktop must show as one
        // hour and thirty minutes in Persian digits.
        StudyTime.insert(first, DateHelper.getPersianDate(), "08:00", "09:30", 1, "", 1);
        MainActivity later = (MainActivity) StartApp.launch();
        assertTrue(AppRun.current(later) instanceof DesktopFragment);
        String today = ((android.widget.TextView) later.findViewById(R.id.txtTodayStudyTime)).getText().toString();
        assertTrue(today, today.contains("۱ ساعت و ۳۰ دقیقه"));
        android.widget.TextView phrase = later.findViewById(R.id.txtMotivationalPhrase);
        // Both the phrase and the stored ad flag appear only after later looper work, so they are
        // waited for rather than read at once.
        AppRun.waitFor(() -> phrase.getText().length() > 0);
        // /loadApp's reply is stored: the server's ad flag.
        AppRun.waitFor(() -> Persistance.getHasAd(later));
    }

    /**
     * Skipping must remove the tour's child slide fragments from the fragment manager, not just
     * hide the tour.
     */
    @Test
    public void skippingTheTourTakesItsSlidesAwayWithIt() {
        MainActivity activity = (MainActivity) StartApp.launch();
        AppRun.current(activity).getView().findViewById(R.id.btnRejected).performClick();
        AppRun.idle();
        assertTrue(AppRun.current(activity) instanceof DesktopFragment);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f.toString(), f instanceof TourChildFragment);
    }

    /**
     * stale-token was never issued by this server, so the start-up check rejects it and the login
     * state is cleared.
     */
    @Test
    public void aRejectedTokenOnStartLogsOut() {
        server = AppRun.startServer();
        Persistance.setToken(RuntimeEnvironment.getApplication(), "stale-token");
        MainActivity activity = AppRun.startMain();
        AppRun.waitFor(() -> !Persistance.isLogin(activity));
    }

    /**
     * Order matters here: with the drawer open, back only closes it; the next back leaves About
     * for the desktop; back on the desktop shows a dialog. settle draws frames because the
     * drawer's slide only advances while drawing, so isDrawerOpen would read a half-finished state
     * without it.
     */
    @Test
    public void theMenuItemTogglesTheDrawerAndBackClosesItReturnsToDesktopThenAsksForAScore() {
        MainActivity activity = AppRun.startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        AppRun.openFromDrawer(activity, MainActivity.INDEX_ABOUT);
        assertTrue(AppRun.current(activity) instanceof AboutFragment);

        shadowOf(activity).clickMenuItem(R.id.menu);
        AppRun.settle(activity);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.RIGHT));
        shadowOf(activity).clickMenuItem(R.id.menu);
        AppRun.settle(activity);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.RIGHT));
        shadowOf(activity).clickMenuItem(R.id.menu);
        AppRun.settle(activity);
        activity.onBackPressed();
        AppRun.settle(activity);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.RIGHT));
        activity.onBackPressed();
        AppRun.idle();
        assertTrue(AppRun.current(activity) instanceof DesktopFragment);
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactShareScoreAndProductsRowsOpenTheirIntentsForTheMarket() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_CONTACTUS);
        assertEquals(ContectUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppRun.openFromDrawer(activity, MainActivity.INDEX_SHARE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("cafebazaar.ir/app/" + activity.getPackageName()));
        AppRun.openFromDrawer(activity, MainActivity.INDEX_SCORE);
        assertEquals("bazaar://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        AppRun.openFromDrawer(activity, MainActivity.INDEX_PRODUCTS);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("bazaar://collection?slug=by_author"));
    }

    /**
     * Tapping btnAdd shows a panel over the lesson list; after a row that starts another app, back
     * must hide that panel, whose viewBG becomes GONE, while LessonFragment stays.
     */
    @Test
    public void backAfterARowThatOpensAnotherAppClosesTheVisibleScreensPanel() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_LESSON);
        android.view.View lessons = AppRun.current(activity).getView();
        lessons.findViewById(R.id.btnAdd).performClick();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_SHARE);
        AppRun.settle(activity);
        activity.onBackPressed();
        AppRun.settle(activity);
        assertTrue(AppRun.current(activity) instanceof LessonFragment);
        assertEquals(android.view.View.GONE, lessons.findViewById(R.id.viewBG).getVisibility());
    }

    /**
     * Without a token the gated Note row starts LoginActivity and leaves the desktop in place.
     * With a token but no activation, the Timer row shows a prompt instead; its negative button
     * starts SaleActivity and activation stays off.
     */
    @Test
    public void aGatedRowSendsToLoginOrShowsTheActivationPrompt() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_NOTE);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppRun.current(activity) instanceof DesktopFragment);

        Persistance.setToken(activity, "a-token");
        AppRun.openFromDrawer(activity, MainActivity.INDEX_TIMER);
        assertTrue(AppRun.current(activity) instanceof DesktopFragment);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SaleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Persistance.isActive(activity));
    }
}
