/*
 * Shows the short "update success" toast; UpdateChecker posts it with runOnUiThread when the check
 * task finishes with a true result.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;

final class UpdateSuccessToast implements Runnable {
    final UpdateChecker owner;

    UpdateSuccessToast(UpdateChecker inst) {
        owner = inst;
    }

    public void run() {
        Toast.makeText(
                owner.activity,
                owner.activity.getResources().getString(
                        R.string.update_success), Toast.LENGTH_SHORT)
                .show();
    }
}
