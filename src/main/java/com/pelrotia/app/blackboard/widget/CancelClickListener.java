package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * The picker's cancel button: closes it without changing the colour.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final ColorPickerDialog dialog;

    CancelClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dialog.dismiss();
    }
}
