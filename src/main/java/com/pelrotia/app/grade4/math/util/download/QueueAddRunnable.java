/*
 * Appends a job under the queue lock on its own thread, then calls startRunner outside that lock,
 * which takes the lock again itself.
 */
package com.pelrotia.app.grade4.math.util.download;

class QueueAddRunnable implements Runnable {

    final DownloadJob job;

    final DownloadManager2 manager;

    QueueAddRunnable(DownloadManager2 manager, DownloadJob job) {
        this.manager = manager;
        this.job = job;
    }

    @Override
    public void run() {

        synchronized (manager.queue) {
            manager.queue.add(job);
        }

        manager.startRunner();
    }
}
