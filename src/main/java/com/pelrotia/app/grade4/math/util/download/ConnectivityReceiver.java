package com.pelrotia.app.grade4.math.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

    final ConfigUpdater updater;

    ConnectivityReceiver(ConfigUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts a background refresh on a connectivity broadcast once the settings are stale;
        // fetchJson then applies its own 8-hour check.
        if (updater.isStale()) {
            updater.fetchInBackground();
        }
    }
}
