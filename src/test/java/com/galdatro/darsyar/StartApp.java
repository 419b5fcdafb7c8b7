/*
 * Follows what the launcher would open and saves a picture of the final screen. launch resolves
 * the activity that answers the launcher intent, builds it, runs the main looper for five seconds
 * so delayed starts can happen, and repeats with whatever intent that activity started, until none
 * is started. start then draws the last activity's decor view into a bitmap, which the NATIVE
 * graphics mode fills with real pixels, and prints which server and screen were reached.
 */
package com.galdatro.darsyar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (README: the start command), follows the activities it opens,
 * prints the one that is showing with its title, and writes target/start.png of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // When the darsyar.server property is unset, the printed line names the code's own hosts
        // instead of an address.
        System.out.println("Server: " + System.getProperty("darsyar.server", "the code's own hosts"));
        System.out.println("Showing: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
    }

    /** The launcher's intent, then each activity that the one showing starts, until none starts another. */
    static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.galdatro.darsyar");
        // Takes the first activity that answers the launcher intent for this package; get(0)
        // throws if none does.
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
            .getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Five seconds of looper time lets timed and posted work, such as a delayed start of
            // the next screen, run before the check below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // A null intent ends the loop, so the activity returned is the last one built.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component; the class is loaded by its name and cast, so the
            // intent has to target an Activity subclass.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
