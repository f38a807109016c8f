/*
 * Disables all of the layout's buttons on every broadcast it receives. The intent itself is not
 * inspected.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PowerUpsLayoutReceiver extends BroadcastReceiver {
    final PowerUpsLayout layout;

    PowerUpsLayoutReceiver(PowerUpsLayout powerUpsLayout) {
        this.layout = powerUpsLayout;
    }

    public void onReceive(Context context, Intent intent) {
        this.layout.disableButtons();
    }
}
