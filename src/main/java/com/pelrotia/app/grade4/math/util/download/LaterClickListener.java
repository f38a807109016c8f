/*
 * Handles the "maybe later" button of the update prompt by calling markIdle, which ends the
 * worker's wait without starting an update.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.DialogInterface;

final class LaterClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker.CheckUpdateTask owner;

    LaterClickListener(UpdateChecker.CheckUpdateTask inst2) {
        owner = inst2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.markIdle();
    }
}
