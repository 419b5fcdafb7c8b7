// Stand-in for the PushPole push SDK (com.pushpole.sdk.PushPole), which no registry here serves.
// Plain stand-in: no push service is reached; initialize only notes that it was called.
package com.pushpole.sdk;

import android.content.Context;
import android.util.Log;

public class PushPole {
    public static void initialize(Context context, boolean showGooglePlayDialog) {
        Log.d("PushPole", "stand-in: no push service here");
    }
}
