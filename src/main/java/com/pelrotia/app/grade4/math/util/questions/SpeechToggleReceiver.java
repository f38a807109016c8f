/*
 * Receiver for the speech on/off broadcast; it has ExerciseWebController show or remove the page's
 * speech button, depending on whether the synthesizer is ready.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SpeechToggleReceiver extends  BroadcastReceiver {
    final ExerciseWebController controller;

    SpeechToggleReceiver(ExerciseWebController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.updateTtsButton();
    }
}
