/*
 * Dialog button handler that closes the license activation activity, whichever button was pressed,
 * since it ignores which.
 */
package com.pelrotia.app.grade4.math;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final ActivateLicenseActivity activity;

    FinishDialogListener(ActivateLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
