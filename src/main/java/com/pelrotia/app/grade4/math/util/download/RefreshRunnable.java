/*
 * Thread body for fetchInBackground: a throttled settings fetch off the caller's thread.
 */
package com.pelrotia.app.grade4.math.util.download;

class RefreshRunnable implements Runnable {

    final ConfigUpdater updater;

    RefreshRunnable(ConfigUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.refreshIfStale();
    }
}
