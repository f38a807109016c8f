/*
 * Wraps the system DownloadManager as a process-wide singleton that maps download ids to
 * DownloadJob objects. enqueue reuses a still-pending or running download for a job or starts a
 * new one into the public Downloads folder, records the id on the job and starts a watcher thread.
 * DownloadWatcher calls pruneFinished every half second, which reads each polled task's
 * DownloadManager row through applyCursor; that checks free space, sets the task status, hands
 * successful downloads to DownloadManager2 and notifies the job. Tasks whose row is missing or no
 * longer downloading are dropped, and the task table doubles as the lock for most access.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.AdProvider;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.permission.PermissionRequester;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DownloadQueue {

    final static String TAG = DownloadQueue.class.getName();

    private DownloadManager manager = null;
    /**
     * Keyed by the DownloadManager id returned from enqueue, or by the stored refresh interval for
     * tasks rebuilt in restoreQueue.
     */
    Hashtable<Long, DownloadJob> tasks = null;
    private Context context = null;
    private DownloadDao itemDb = null;
    /**
     * Set by startWatcher and cleared by DownloadWatcher when it exits, so a second watcher is not
     * started while one runs.
     */
    volatile Boolean watching = false;

    private static DownloadQueue instance;

    /**
     * The context of the first call builds the instance; contexts passed later are ignored.
     */
    public static DownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context);
        }
        return instance;
    }

    /**
     * Queue wrapper
     *
     * @param context
     */
    private DownloadQueue(Context context) {
        manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        tasks = new Hashtable<Long, DownloadJob>();
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context instanceof Activity ? ((Activity) context)
                .getApplicationContext() : context;
        itemDb = new DownloadDao(this.context);

    }

    /**
     * Rebuilds an UpdateTask for each stored pending download whose file is not yet available,
     * marking it with 111, the value applyCursor uses for an in-progress download. These tasks
     * have no handler, so pruneFinished skips them rather than polling or removing them.
     */
    void restoreQueue() {
        Iterator<Content> it = itemDb.listPendingDownloads().iterator();
        while (it.hasNext()) {
            Content item = it.next();
            if (!isFileReady(item)) {
                DownloadJob task = UpdateTask.create(item, null);
                task.status = 111;
                tasks.put(item.getRefreshInterval(), task);
            }
        }
        startWatcher();
    }

    /**
     * Linear scan under the table lock, comparing getUrl, which is the name for campaigns and the
     * uid for updates; returns null when nothing matches.
     */
    DownloadJob findByName(String name) {
        synchronized (tasks) {
            Iterator<DownloadJob> it = tasks.values().iterator();
            while (it.hasNext()) {
                DownloadJob job = it.next();
                if (job.getUrl().equals(name))
                    return job;
            }
            return null;
        }
    }

    /**
     * Add a file to be downloaded
     *
     * @param url the file url
     * @param job a task associated to the download
     * @return a download id
     */
    public long enqueue(String url, DownloadJob job) {
        synchronized (tasks) {
            Logger.debug(TAG, "download : " + url);
            Uri uri = Uri.parse(url);
            long oldDownloadId = job.getId();
            // Defaults to failed, so a missing or empty DownloadManager row leads to a fresh
            // request.
            int previousStatus = DownloadManager.STATUS_FAILED;
            Cursor cursor = manager.query(new DownloadManager.Query()
                    .setFilterById(oldDownloadId));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    previousStatus = cursor
                            .getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
            }
            long downloadId = 0;
            // An earlier download that is still pending or running is reused instead of starting a
            // second one.
            if (previousStatus == DownloadManager.STATUS_PENDING || previousStatus == DownloadManager.STATUS_RUNNING)
                downloadId = job.getId();
            else {
                DownloadManager.Request request = new DownloadManager.Request(
                        uri);
                // Whitespace runs become underscores, then anything but letters, digits,
                // underscore and dash is dropped: "Unit 3 Fractions!" becomes "Unit_3_Fractions".
                String filename = job.getName().replaceAll("\\s+", "_");
                filename = filename.replaceAll("[^a-zA-Z0-9\\_\\-]", "");

                request.setDescription(this.context
                        .getString(R.string.application_name));
                request.setTitle(job.getName());
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                // Without read-storage permission nothing is enqueued and downloadId stays 0,
                // which is still stored on the job and used as the table key.
                if (PermissionRequester.isPermissionGranted(this.context, Manifest.permission.READ_EXTERNAL_STORAGE))
                    downloadId = manager.enqueue(request);

            }

            job.setSize(downloadId);
            job.onEnter(this.context);

            // Putting a job under an id already in the table replaces the earlier entry.
            tasks.put(downloadId, job);
            startWatcher();
            return downloadId;
        }

    }

    Uri getUriFor(long id) {
        return manager.getUriForDownloadedFile(id);
    }

    /**
     * Non-null only once DownloadManager has a finished file for that id.
     */
    public boolean isFileReady(AdProvider task) {
        return manager.getUriForDownloadedFile(task.getRefreshInterval()) != null;
    }

    /**
     * Returns true without measuring when there is no output path and no known size, or when
     * failed is already set. Because failed is set to true before measuring, later polls skip the
     * check until applyCursor clears it on success, so the measurement runs once before completion
     * and once after.
     */
    @SuppressWarnings("deprecation")
    boolean hasSpace(DownloadJob task) {

        boolean status = false;
        if ((task.outputPath == null && task.totalSize < 1) || task.failed)
            status = true;
        else {
            task.failed = true;
            long downloadsSizeLeft = 0;
            Iterator<DownloadJob> iter = tasks.values().iterator();

            while (iter.hasNext()) {
                DownloadJob aTask = iter.next();
                if (!aTask.getUrl().equals(task.getUrl()))
                    downloadsSizeLeft += aTask.totalSize - aTask.bytesDone;
            }
            // Remaining bytes of every other task, truncated to whole MiB: 30 MiB and 12.5 MiB
            // left add up to 44,564,480 bytes, which gives 42.
            downloadsSizeLeft /= 1024 * 1024;

            long currDownloadSize = task.totalSize;

            // When no size is known but the status is 333, the size is read from the file on disk
            // and cached in totalSize; on error it is logged and the size stays as it was.
            if (currDownloadSize < 1
                    && task.status == 333) {
                try {
                    FileInputStream fis = new FileInputStream(task.outputPath);
                    FileChannel ch = fis.getChannel();
                    currDownloadSize = ch.size();
                    ch.close();
                    fis.close();
                    task.totalSize = currDownloadSize;
                } catch (Exception e) {
                    Logger.error(TAG, "Error while getting file size", e);
                }

            }
            // Needed space is the download size in whole MiB times 2 at status 333, else times 3:
            // a 1,900,000-byte file truncates to 1 MiB and needs 3 MiB before completion. The
            // check passes only when that is strictly less than free memory minus the other tasks'
            // remainder.
            long unzipFactor = task.status == 333 ? 2 : 3;
            long memFree = NetworkUtils.getFreeMemory();
            // A negative free-memory reading counts as enough space.
            if (memFree < 0) {
                status = true;
            } else {
                long memLeft = memFree - downloadsSizeLeft;
                long memNeeded = currDownloadSize / (1024 * 1024) * unzipFactor;

                Logger.warning(TAG, "Free memory : " + memFree);
                Logger.warning(TAG, "Free memory - downloadsSizeLeft : " + memLeft);
                Logger.warning(TAG, "Memory required : " + memNeeded);

                status = (memNeeded < memLeft);
            }

        }
        return status;
    }

    void cancelDownload(long id) {
        // Only the DownloadManager entry is removed; the task table is left unchanged.
        manager.remove(id);
    }

    /**
     * Check if there are downloads pending
     *
     * @return does the queue have running download
     */
    public boolean hasTasks() {
        // Reads the table size without taking its lock.
        return tasks.size() > 0;
    }

    /**
     * True when any queued task is a background job; UpdateChecker.performUpdate polls this to
     * know when its update download has left the table.
     */
    boolean hasActive() {
        synchronized (tasks) {

            Iterator<DownloadJob> iter = tasks.values().iterator();
            boolean status = false;
            while (iter.hasNext()) {
                DownloadJob aTask = iter.next();
                if (aTask.background) {
                    status = true;
                    break;
                }
            }
            return status;
        }
    }

    void clearFailed() {
        // Removes every DownloadManager entry in any of these states, whether or not this queue
        // tracks it; the task table is not touched.
        Cursor c = manager.query(new DownloadManager.Query()
                .setFilterByStatus(DownloadManager.STATUS_FAILED
                        | DownloadManager.STATUS_PAUSED
                        | DownloadManager.STATUS_SUCCESSFUL
                        | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_PENDING));
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    manager.remove(c
                            .getLong(c
                                    .getColumnIndex(DownloadManager.COLUMN_ID)));
                } while (c.moveToNext());
            }

            c.close();
        }

    }

    /**
     * Returns true while the download is paused, pending, running or in an unknown state, telling
     * pruneFinished to keep the task; false makes it drop the task. An empty cursor leaves the
     * status as failed.
     */
    private boolean applyCursor(Cursor cursor, DownloadJob task) {
        boolean downloading = false;
        int status = DownloadManager.STATUS_FAILED;
        int notifiedStatus;
        if (cursor.moveToFirst()) {
            task.totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            task.bytesDone = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }


        // The space check comes before the status switch; not enough space sets 475785 for
        // background jobs or 400 otherwise, and the task is dropped.
        if (!hasSpace(task)) {
            task.status = task.background ? 475785 : 400;
            notifiedStatus = task.status;
        } else {
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    // On failure the status becomes 8 for background jobs or 776 otherwise, the
                    // end event is broadcast and a background config fetch is started before the
                    // task is dropped.
                    task.status = task.background ? 8 : 776;
                    BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
                    ConfigUpdater.getInstance(context).fetchInBackground();
                    notifiedStatus = task.status;
                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PENDING:
                    task.status = 111;
                    notifiedStatus = task.status;
                    downloading = true;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // On success the local path is recorded and failed is cleared so hasSpace
                    // measures again; only jobs reporting isUnzipped are handed to
                    // DownloadManager2. The job is notified with 333 and then dropped from this
                    // table.
                    task.outputPath = ContextPaths.getPath(this.context,
                            manager.getUriForDownloadedFile(task.getId()));
                    task.failed = false;
                    if (task.isUnzipped())
                        DownloadManager2.getInstance(this.context).enqueue(task);
                    notifiedStatus = 333;
                    break;
                default:
                    // Unknown status: keep the task without notifying
                    return true;
            }
        }
        task.notifyStatus(notifiedStatus);
        return downloading;
    }


    /**
     * Start watching for finished downloads
     *
     * @see DownloadWatcher
     */
    void startWatcher() {
        // The check and the flag update happen under the table lock, so two callers cannot both
        // start a watcher.
        synchronized (tasks) {

            if (tasks.size() > 0 && !watching) {
                watching = true;
                Logger.warning(TAG, "startWatcher");
                new Thread(new DownloadWatcher(this)).start();
            }
        }
    }

    /**
     * Remove all queued tasks
     */

    void clearAll() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    /**
     * Update task states and remove finished tasks.
     */
    final void pruneFinished() {
        // Only tasks with a handler, or any CampaignTask, are polled. Finished ids are collected
        // first and removed after the loop, since removing while iterating the entry set would
        // break the iterator; a null cursor drops the task at once.
        synchronized (tasks) {

            if (!tasks.isEmpty()) {
                Iterator<Map.Entry<Long, DownloadJob>> it = tasks.entrySet().iterator();
                ArrayList<Long> finishedTasks = new ArrayList<Long>();
                while (it.hasNext()) {

                    Map.Entry<Long, DownloadJob> entry = it.next();

                    DownloadJob currTask = entry.getValue();
                    long key = entry.getKey();
                    if (currTask.handler == null
                            && !(currTask instanceof CampaignTask)) {
                        continue;
                    }
                    long id = key;

                    boolean failed = false;
                    Cursor cursor = manager.query(new DownloadManager.Query()
                            .setFilterById(id));

                    if (cursor == null) {
                        finishedTasks.add(id);
                        continue;
                    }

                    failed = !applyCursor(cursor, currTask);
                    if (failed)
                        finishedTasks.add(id);

                    cursor.close();
                }

                for (Long finishedId : finishedTasks) {
                    tasks.remove(finishedId);
                }
            }
        }
    }

}
