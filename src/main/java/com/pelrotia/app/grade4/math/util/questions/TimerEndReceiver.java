/*
 * Receiver for the timer-end broadcast; it has ExerciseWebController call the page's timeout
 * function, and release unregisters it.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimerEndReceiver extends  BroadcastReceiver {
    final ExerciseWebController controller;

    TimerEndReceiver(ExerciseWebController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.onTimeout();
    }
}
