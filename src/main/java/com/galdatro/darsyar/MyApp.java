/*
 * Starts the push-notification SDK when the application process is created, before the base
 * onCreate runs.
 */
package com.galdatro.darsyar;

import android.app.Application;

import com.pushpole.sdk.PushPole;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        PushPole.initialize(this, false);
        super.onCreate();
    }
}
