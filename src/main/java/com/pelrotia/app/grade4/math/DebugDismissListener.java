/*
 * Closes the dialog whose button was pressed, whichever button it was.
 */
package com.pelrotia.app.grade4.math;

import android.content.DialogInterface;

class DebugDismissListener implements DialogInterface.OnClickListener {

    final DebugMenu menu;

    DebugDismissListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
