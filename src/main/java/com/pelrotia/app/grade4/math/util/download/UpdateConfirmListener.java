/*
 * Handles the yes button of the update prompt by calling markUpdating, which sets status 258 and
 * lets the waiting worker go on to download.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateChecker.CheckUpdateTask owner;

    UpdateConfirmListener(UpdateChecker.CheckUpdateTask inst2) {
        owner = inst2;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.markUpdating();
    }
}
