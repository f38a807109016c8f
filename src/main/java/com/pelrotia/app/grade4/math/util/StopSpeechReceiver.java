/*
 * Calls its SpeechSynthesizer's stop on each broadcast; it is registered for the drawer-opening
 * event.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopSpeechReceiver extends BroadcastReceiver {
    final SpeechSynthesizer owner;

    StopSpeechReceiver(SpeechSynthesizer synthesizer) {
        owner = synthesizer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.stop();
    }
}
