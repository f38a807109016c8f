/*
 * Base for a download job that carries its source and progress and runs a fixed pipeline of unzip,
 * decrypt and write once DownloadQueue admits it. Subclasses supply each stage and the failure
 * hooks, and notifyStatus reports byte counts and a status code to the caller's Handler as the job
 * goes. DownloadManager2 calls process through prepareJob and sends the final status itself.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.grade4.math.util.Logger;

import java.io.InputStream;

public abstract class DownloadJob {

    public long totalSize;

    public long bytesDone;

    public String outputPath = null;

    public InputStream stream = null;

    public boolean background = false;

    public boolean failed = false;

    public Handler handler;

    public int status;

    protected DownloadJob(Handler handler) {
        this.handler = handler;
    }

    abstract String getName();

    /**
     * Does nothing when no Handler was given; the bundle carries the argument, not the status
     * field.
     */
    public void notifyStatus(int status) {

        if (handler != null) {

            Bundle b = new Bundle();

            Message msg = new Message();
            // Receivers can tell these messages by what 9876 and read SIZE_R, SIZE_T and STATUS.
            msg.what = 9876;

            b.putLong("SIZE_R", bytesDone);
            b.putLong("SIZE_T", totalSize);
            b.putInt("STATUS", status);

            msg.setData(b);
            msg.setTarget(handler);

            msg.sendToTarget();
        }
    }

    abstract void setSize(long size);

    abstract boolean prepare(Context context);

    abstract long getId();

    abstract void onEnter(Context context);

    abstract String getUrl();

    abstract void prepareInput(Context context);

    abstract boolean isUnzipped();

    abstract boolean unzip(Context context);

    boolean hasSource() {
        // A job needs a written path or an open stream; otherwise prepareJob fails it with 776.
        return (outputPath != null || stream != null);
    }

    abstract boolean decrypt(Context context);

    protected String getLogTag() {
        return getClass().getName();
    }

    abstract boolean writeOutput(Context context);

    abstract void finish(Context context);

    /**
     * Status codes: 444 unzipping, 555 decrypting, 666 writing, 777 done,
     * 776 failed, 400 rejected (475785 when running in background)
     */
    DownloadJob process(Context context) {
        // Admitted jobs always reach finish and are then removed from DownloadQueue by id;
        // rejected ones skip both and only get onRejected.
        if (DownloadQueue.getInstance(context).hasSpace(this)) {
            status = 444;
            notifyStatus(status);
            Logger.warning(getLogTag(), "unzipping");
            if (unzip(context)) {
                status = 555;
                notifyStatus(status);
                Logger.warning(getLogTag(), "decrypting");
                if (decrypt(context)) {
                    status = 666;
                    notifyStatus(status);
                    Logger.warning(getLogTag(), "writing");
                    // A false writeOutput gives 776 with no failure hook.
                    status = (writeOutput(context)) ? 777 : 776;
                }
                else {

                    status = 776;

                    onWriteFailed(context);
                }
            }
            else {

                status = 776;

                onUnzipFailed(context);
            }

            finish(context);

            DownloadQueue.getInstance(context).cancelDownload(getId());

        } else {

            // The rejection code depends on the background flag, which DownloadStarter sets from
            // its forced argument.
            status = background ? 475785 : 400;

            onRejected(context);
        }
        return this;
    }

    abstract void onRejected(Context context);

    abstract void onUnzipFailed(Context context);

    abstract void onWriteFailed(Context context);

    abstract void cleanup(Context context);
}
