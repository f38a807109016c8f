package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * OK in the "clear the drawing?" dialog: wipes the board.
 */
class TrashConfirmListener implements DialogInterface.OnClickListener {
    final FingerPaintToolbar toolbar;

    TrashConfirmListener(FingerPaintToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        toolbar.paintView.clear();
    }
}
