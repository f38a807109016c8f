/*
 * On the app's foreground event, lets the updater relaunch the app if the settings are stale or
 * the active campaign needs it.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForegroundReceiver extends BroadcastReceiver {

    final ConfigUpdater updater;

    ForegroundReceiver(ConfigUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConfigUpdater.getInstance(context).applyPendingUpdate();
    }
}
