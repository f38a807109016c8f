/*
 * Calls its SpeechSynthesizer's initEngine on each broadcast; it is registered for the
 * app-entered-foreground event.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SpeechInitReceiver extends BroadcastReceiver {
    final SpeechSynthesizer owner;

    SpeechInitReceiver(SpeechSynthesizer synthesizer) {
        owner = synthesizer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.initEngine();
    }
}
