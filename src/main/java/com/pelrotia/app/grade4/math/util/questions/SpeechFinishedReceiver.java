/*
 * Receiver for the speech-finished broadcast, registered by ExerciseWebController, that turns off
 * the page's speech buttons.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SpeechFinishedReceiver extends BroadcastReceiver {
    final ExerciseWebController controller;

    SpeechFinishedReceiver(ExerciseWebController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // webView is null after release, so a late broadcast does nothing.
        if (controller.webView != null) {
            controller.webView.loadUrl("javascript:TextToSpeech.allOff();");
        }
    }
}
