/*
 * Broadcast receiver that sets its TimerView's paused flag from the intent's boolean extra
 * displayed.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TimerDisplayReceiver extends BroadcastReceiver {
    final TimerView view;

    TimerDisplayReceiver(TimerView timerView) {
        super();
        this.view = timerView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // A missing displayed extra reads as false, which sets paused to false.
        this.view.paused = b.getBoolean("displayed");
    }
}
