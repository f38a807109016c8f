/*
 * Polls the queue every 500 ms through pruneFinished until the task table is empty, then clears
 * the watching flag so startWatcher can launch a new watcher; an interrupt is logged and polling
 * goes on.
 */
package com.pelrotia.app.grade4.math.util.download;

import com.pelrotia.app.grade4.math.util.Logger;

class DownloadWatcher implements Runnable {

    final DownloadQueue owner;

    DownloadWatcher(DownloadQueue inst) {
        owner = inst;
    }

    public void run() {
        while (owner.tasks.size() > 0) {
            owner.pruneFinished();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.error(DownloadQueue.TAG, "Thread interrupted", e);
            }
        }
        Logger.warning(DownloadQueue.TAG, "stopWatcher");
        owner.watching = false;
    }
}
