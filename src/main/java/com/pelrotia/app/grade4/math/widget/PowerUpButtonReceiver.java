/*
 * Refreshes the background of its PowerUpButton on every broadcast it receives. The intent itself
 * is not inspected.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PowerUpButtonReceiver extends BroadcastReceiver {
    final PowerUpButton button;

    PowerUpButtonReceiver(PowerUpButton button) {
        this.button = button;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        button.refreshBackground();
    }
}
