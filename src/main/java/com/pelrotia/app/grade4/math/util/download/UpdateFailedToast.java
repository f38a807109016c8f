/*
 * Shows the short "update failed" toast; UpdateChecker posts it with runOnUiThread when the
 * background check throws.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;

final class UpdateFailedToast implements Runnable {
    final UpdateChecker owner;

    UpdateFailedToast(UpdateChecker inst) {
        owner = inst;
    }

    public void run() {
        Toast.makeText(
                owner.activity,
                owner.activity.getResources().getString(
                        R.string.update_failed), Toast.LENGTH_SHORT).show();
    }
}
