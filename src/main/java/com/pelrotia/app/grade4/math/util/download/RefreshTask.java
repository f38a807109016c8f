/*
 * Timer task for the 8-hour schedule; fetchJson still applies its own throttle.
 */
package com.pelrotia.app.grade4.math.util.download;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final ConfigUpdater updater;

    RefreshTask(ConfigUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.refreshIfStale();
    }
}
