/*
 * Handles "ignore and continue" in the cancel dialog. With checker status 258 or -1 it cancels the
 * check task, resets the checker, clears DownloadManager entries and sends message 64; otherwise
 * it shows the cancel dialog again.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    UpdateCancelListener(UpdateChecker inst2) {
        owner = inst2;

    }

    public void onClick(DialogInterface dialog, int which) {
        if (UpdateChecker.status == 258
                || UpdateChecker.status == -1) {
            owner.cancelTask();
            owner.reset();
            DownloadQueue.getInstance(owner.activity)
                    .clearFailed();
            owner.handler.sendEmptyMessage(64);
        } else {
            owner.showCancelDialog();
        }
    }
}
