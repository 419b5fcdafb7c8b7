/*
 * On any broadcast it receives, logs the event and restarts note reminders through
 * NoteHelper.startRemnder; the intent's action is not checked.
 */
package com.galdatro.darsyar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdatro.darsyar.domain.NoteHelper;
import com.galdatro.utils.LogHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d("bootComplete");
        NoteHelper.startRemnder(context);
    }
}
