/*
 * Runs download jobs one at a time on a background queue. download and downloadForced start a
 * DownloadStarter thread, which builds the job and calls enqueue. QueueAddRunnable then appends
 * the job and calls startRunner, whose single QueueRunner thread calls processNext until the queue
 * is empty. Every access to the in-memory list locks on the list itself, while registry holds jobs
 * that DownloadStarter could not prepare.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.AdProvider;
import com.pelrotia.app.grade4.math.util.Logger;

import java.util.LinkedList;

/**
 * keeps up with the download of files
 */
public class DownloadManager2 {

    protected final static String LOG_TAG = DownloadManager2.class.getName();

    protected static DownloadManager2 instance = null;

    protected DownloadQueue registry = null;

    protected LinkedList<DownloadJob> queue = null;

    protected Context context = null;

    protected DownloadDao store = null;

    /**
     * The job being processed, set only around prepareJob so that isBusy and reset can see it.
     */
    protected DownloadJob current = null;

    /**
     * Set under the queue lock in startRunner; QueueRunner clears it when it exits.
     */
    protected volatile Boolean runnerActive = false;

    protected DownloadManager2(Context context) {

        registry = DownloadQueue.getInstance(context);

        queue = new LinkedList<DownloadJob>();

        this.context = (context instanceof Activity) ? ((Activity) context).getApplicationContext() : context;

        store = new DownloadDao(this.context);
    }

    public static DownloadManager2 getInstance(Context context) {

        if (instance == null) {
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    private void startDownload(AdProvider pl, Handler h, boolean forced) {

        new Thread(new DownloadStarter(this, pl, h, forced)).start();
    }

    /**
     * runs the processing steps of a job (unzip, decrypt, write)
     * when it has a source
     */
    public DownloadJob prepareJob(final DownloadJob entry) {

        // 333 is the same code that DownloadStarter reports when it queues the job.
        entry.status = 333;

        // cleanup runs before the source check, so it also runs for jobs that then fail with 776.
        entry.cleanup(context);
        if (entry.hasSource()) {
        	return entry.process(context);
        }
        else {

            entry.status = 776;
        }

        return entry;
    }

    public DownloadJob findJob(String url) {

        // Looks in registry first, then in the in-memory queue by exact URL match; returns null if
        // neither has the job.
        DownloadJob result = registry.findByName(url);

        if (result == null) {

            synchronized (queue) {

                for (DownloadJob dj : queue) {

                    if (dj.getUrl().equals(url)) {
                        result = dj;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public void reset() {

        clearQueue();

        registry.restoreQueue();

        synchronized (queue) {
            DownloadJob running = current;
            if (running != null) {
                // clearQueue dropped the running job from the list, so it goes back in; nothing in
                // reset starts a runner.
                queue.add(running);
            }
        }

        registry.startWatcher();
    }

    /**
     * starts a regular download
     */
    public void download(AdProvider pl, Handler h) {
        startDownload(pl, h, false);
    }

    /**
     * starts a download marked as background
     */
    public void downloadForced(AdProvider pl, Handler h) {
        startDownload(pl, h, true);
    }

    /**
     * adds a download item to the end of the queue and starts the runner
     */
    void enqueue(DownloadJob entry) {

        new Thread(new QueueAddRunnable(this, entry)).start();
    }

    /**
     * tells whether there is a download job running atm
     */
    public boolean isBusy() {
        return (current != null);
    }

    /**
     * processes the first job in the queue and removes it afterwards
     */
    protected void processNext() {

        DownloadJob entry = null;
        synchronized (queue) {
        	Logger.warning(LOG_TAG, "processing.size " + queue.size());
            if (queue.isEmpty()) {
                return;
            }
            // The head stays in the list while it runs, so findJob still finds it; it is removed
            // only afterwards, even when it failed.
            entry = queue.getFirst();
        }
        current = entry;
        DownloadJob result = prepareJob(entry);
        current = null;
        // process does not send its final status, so it is sent here.
        result.notifyStatus(result.status);
        synchronized (queue) {

            queue.remove(entry);
        }
    }

    /**
     * cancels ALL pending downloads
     */
    public void clearQueue() {
        registry.clearAll();
        synchronized (queue) {
            queue.clear();
        }
    }

    protected void startRunner() {
        synchronized (queue) {
            // The check and the set happen under one lock, so two enqueues can't start two
            // runners.
            if (queue.size() > 0 && !runnerActive) {

                runnerActive = true;

                Logger.warning(LOG_TAG, "startRunner");
                new Thread(new QueueRunner(this)).start();
            }
        }
    }
}
