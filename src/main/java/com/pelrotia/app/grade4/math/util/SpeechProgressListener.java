/*
 * The utterance listener for ICE_CREAM_SANDWICH_MR1 and later. It forwards only completions, so an
 * utterance ending in error sends no finished-speaking event.
 */
package com.pelrotia.app.grade4.math.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
class SpeechProgressListener extends UtteranceProgressListener {

    final SpeechSynthesizer owner;

    SpeechProgressListener(SpeechSynthesizer onUtteranceDone) {
        owner = onUtteranceDone;
    }

    public void onStart(String utteranceId) {}

    public void onDone(String utteranceId) {
        owner.onUtteranceDone(utteranceId);
    }

    @Override public void onError(String utteranceId) {}
}
