package com.galdatro.darsyar;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.User;
import com.galdatro.infrastructure.DorfakResponse;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the start past the tour, the drawer, the main frame, and the server stand-in. */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the app from the launcher on a later run (the tour already seen): MainActivity on the desktop. */
    public static MainActivity startMain() {
        Persistance.setFirstTime(RuntimeEnvironment.getApplication(), true);
        return (MainActivity) StartApp.launch();
    }

    /** Starts the app from the launcher on a later run and returns the activity it rests on (e.g. the schedule choice). */
    public static android.app.Activity startApp() {
        Persistance.setFirstTime(RuntimeEnvironment.getApplication(), true);
        return StartApp.launch();
    }

    /** Opens the drawer from the toolbar's menu item and taps the row of the given INDEX_* screen. */
    public static void openFromDrawer(MainActivity activity, int index) {
        shadowOf(activity).clickMenuItem(R.id.menu);
        idle();
        ListView list = activity.findViewById(R.id.list_slidermenu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == index && i >= list.getHeaderViewsCount()) {
                View row = adapter.getView(i, null, list);
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row for screen " + index);
    }

    /** Shows a screen in the main frame directly: for gated screens, tests start behind the account check. */
    public static <T extends Fragment> T show(MainActivity activity, T fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment).commitNow();
        idle();
        return fragment;
    }

    /** The fragment showing in the main frame. */
    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Idles and draws the screen frame by frame, so that drawer slides (which move on drawing) end. */
    public static void settle(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
            android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /** Taps the item with the given id in the popup menu (androidx PopupMenu) that is showing. */
    public static void clickPopupItem(int itemId) {
        idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((android.view.ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Starts the server stand-in on a free port and points the app at it. */
    public static StandInServer startServer() {
        StandInServer server = new StandInServer(0);
        server.start();
        System.setProperty("darsyar.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * Registers the mobile number on the server stand-in (or, once registered, logs in with it) and
     * stores the token and user id as LoginActivity does on success. Returns the token.
     */
    public static String login(String mob) {
        try {
            String reply = postToServer("/user/register", "name=Test&pass=secret1&mob=" + mob);
            if (!new DorfakResponse(reply).isSuccess()) reply = postToServer("/user/login", "pass=secret1&mob=" + mob);
            User user = new User(new DorfakResponse(reply).getData());
            Persistance.setToken(RuntimeEnvironment.getApplication(), user.getToken());
            Persistance.setUserId(RuntimeEnvironment.getApplication(), user.getId().intValue());
            return user.getToken();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String postToServer(String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("darsyar.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
