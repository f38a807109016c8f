/*
 * Runs the content update flow for one item. startUpdate launches a CheckUpdateTask whose worker
 * asks the UI thread for a yes/later dialog and sleeps until a button clears running. "Yes" sets
 * cancelled and status 258, so the worker enqueues a background UpdateTask and waits for it to
 * leave the queue; "later" sets status 64 and ends without updating. onPostExecute clears the
 * item's update URL and sends the handler a result code. status and currentTask are static, shared
 * by every UpdateChecker and its dialog listeners, and reset returns them to -1 and null.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;

public class UpdateChecker {

    private final static String TAG = UpdateChecker.class.getName();

    /**
     * Values set here: -1 by reset, 258 by markUpdating, 64 by markIdle, 89 once performUpdate
     * sees the download finished; isUpdating treats 258 and 89 as busy.
     */
    static int status = -1;

    public class CheckUpdateTask extends AsyncTask<Content, Void, Boolean> {

        private boolean running = false;
        private boolean cancelled = false;
        private Content updateItem;

        /**
         * Returns false at once without an update URL. publishProgress makes the UI thread show
         * the dialog, and the loop sleeps in 500 ms steps until a listener clears running;
         * cancelled is true only after "yes", which leads to message 32 and the update. Any
         * exception shows the failure toast.
         */
        private Boolean checkInBackground(Content... contents) {
            updateItem = contents[0];
            Boolean status = false;

            try {
                if (updateItem == null || updateItem.getUpdateUrl() == null)
                    return false;
                running = true;
                publishProgress();
                while (running) {
                    Thread.sleep(500);
                }
                if (cancelled) {
                    Message msg = new Message();
                    msg.setTarget(handler);
                    msg.what = 32;
                    msg.sendToTarget();
                    status = performUpdate(this, updateItem);
                }
            } catch (Exception e) {
                status = false;
                notifyFailed();
                Logger.error(TAG, "An error occured while checking update", e);
            }

            return status;
        }

        /**
         * The item's update URL is cleared in the database so it is not offered again. Message 16
         * means success, 64 that "later" was chosen (status still 64), otherwise 8; it is sent at
         * once when more than one item is stored, else after 2000 ms.
         */
        protected void onCheckFinished(Boolean result) {
            if (result)
                notifySuccess();

            DownloadDao itemDb = new DownloadDao(activity);
            Content toUpdate = itemDb.findByUniqueId(updateItem.getUid());
            toUpdate.setUpdateUrl(null);
            itemDb.update(toUpdate);

            handler.sendEmptyMessageDelayed(
                    result ? 16
                            : status == 64 ? 64
                            : 8,
                    itemDb.countAll() > 1 ? 0 : 2000);

            reset();
        }

        protected void onPostExecute(Boolean result) {
            onCheckFinished(result);
        }

        protected void onProgressUpdate(Void... values) {
            this.onProgress(values);
        }

        /**
         * After cancel, onPostExecute does not run, so message 8 is sent here instead.
         */
        protected void onCancelled() {
            handler.sendEmptyMessage(8);
        }

        /**
         * The dialog is not cancelable, so only its two buttons end the worker's wait.
         */
        protected void onProgress(Void... values) {
            super.onProgressUpdate(values);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.update)
                    .setMessage(R.string.udpate_available)
                    .setPositiveButton(R.string.yes, new UpdateConfirmListener(this))
                    .setNegativeButton(R.string.maybe_later, new LaterClickListener(this))
                    .setCancelable(false).show();
        }

        /**
         * cancelled is set together with clearing running, so the worker leaving its loop sees the
         * choice.
         */
        void markUpdating() {
            cancelled = true;
            running = false;

            status = 258;
        }

        final void markIdle() {
            cancelled = false;
            running = false;

            status = 64;
        }

        @Override
        protected Boolean doInBackground(Content... contents) {
            return checkInBackground(contents);
        }
    }

    final Handler handler;
    Activity activity = null;
    private static CheckUpdateTask currentTask = null;

    public UpdateChecker(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Enqueues a background UpdateTask for the update URL, then checks every 250 ms whether any
     * background task is still queued. Background UpdateTasks report isUnzipped false, so
     * applyCursor does not pass them to DownloadManager2; once the queue is clear this method
     * does, and succeeds only when the job ends with status 777. The loop also stops when the
     * check task is cancelled.
     */
    private Boolean performUpdate(CheckUpdateTask task, Content item) {
        boolean result = false;
        try {
            UpdateTask updateTask = UpdateTask.create(item, handler);
            updateTask.background = true;
            DownloadQueue.getInstance(activity).enqueue(item.getUpdateUrl(),
                    updateTask);
            do {
                if (!DownloadQueue.getInstance(activity).hasActive()) {
                    status = 89;
                    if (updateTask.outputPath != null) {
                        result = ((UpdateTask) DownloadManager2.getInstance(
                                activity).prepareJob(updateTask)).status == 777;
                    }
                    break;
                } else
                    Thread.sleep(250);

            } while ((task == null) ? true : !task.isCancelled());
        } catch (Exception e) {
            result = false;
            Logger.error(TAG, "An error occured while updating database", e);
        }

        return result;
    }

    private void notifyFailed() {
        if (activity != null)
            activity.runOnUiThread(new UpdateFailedToast(this));
    }

    private void notifySuccess() {
        if (activity != null)
            activity.runOnUiThread(new UpdateSuccessToast(this));
    }

    public boolean isUpdating() {
        return status == 258
                || status == 89;
    }

    /**
     * All must hold: an update URL, no update in progress, network online, an empty download queue
     * and an idle DownloadManager2.
     */
    public boolean canUpdate(Content item) {
        return item.getUpdateUrl() != null && !isUpdating()
                && NetworkUtils.isOnline(activity)
                && !DownloadQueue.getInstance(this.activity).hasTasks()
                && !(DownloadManager2.getInstance(activity)).isBusy();
    }

    public void showCancelDialog() {

        // While updating, the dialog asks the user to wait and adds the ignore button; otherwise
        // it only offers a yes button with no action.
        boolean updating = status == 258;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(
                        updating ? R.string.one_minute_please
                                : R.string.download_in_progress)
                .setMessage(
                        updating ? R.string.wait_update
                                : R.string.cant_stop_install)
                .setPositiveButton(updating ? R.string.wait : R.string.yes,
                        null).setCancelable(false);
        if (updating)
            builder.setNegativeButton(R.string.ignore_continue,
                    new UpdateCancelListener(this));
        builder.show();
    }

    public void startUpdate(Content item) {
        currentTask = new CheckUpdateTask();
        currentTask.execute(item);
    }

    final boolean cancelTask() {
        // cancel(false) does not interrupt the worker; performUpdate's loop notices it through
        // isCancelled.
        return currentTask != null ? currentTask.cancel(false) : false;
    }

    final void reset() {
        status = -1;
        currentTask = null;
    }
}
