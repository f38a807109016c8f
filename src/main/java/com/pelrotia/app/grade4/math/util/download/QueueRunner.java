/*
 * Drains the queue job by job; processNext removes each head, so the loop ends when no new jobs
 * arrive, and runnerActive is then cleared for the next startRunner.
 */
package com.pelrotia.app.grade4.math.util.download;

import com.pelrotia.app.grade4.math.util.Logger;

class QueueRunner implements Runnable {

    final DownloadManager2 manager;

    QueueRunner(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        while (manager.queue.size() > 0) {

            manager.processNext();
        }

        Logger.warning(DownloadManager2.LOG_TAG, "stopRunner");

        manager.runnerActive = false;
    }
}
