/*
 * Forwards each completed utterance ID to its SpeechSynthesizer; SpeechSynthesizer installs it on
 * SDK levels below ICE_CREAM_SANDWICH_MR1.
 */
package com.pelrotia.app.grade4.math.util;

import android.speech.tts.TextToSpeech;

@SuppressWarnings("deprecation")
class LegacySpeechListener implements TextToSpeech.OnUtteranceCompletedListener {

    final SpeechSynthesizer owner;

    LegacySpeechListener(SpeechSynthesizer onUtteranceDone) {
        owner = onUtteranceDone;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        owner.onUtteranceDone(utteranceId);
    }
}
