package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * Cancel in the "clear the drawing?" dialog: keeps the drawing.
 */
class TrashCancelListener implements DialogInterface.OnClickListener {
    final FingerPaintToolbar toolbar;

    TrashCancelListener(FingerPaintToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
