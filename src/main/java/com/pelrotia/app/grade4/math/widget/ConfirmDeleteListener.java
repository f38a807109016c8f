/*
 * Positive-button handler of the delete dialog built by ContentRow.confirmDelete; it starts the
 * row's deletion regardless of which value is passed.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ContentRow owner;

    ConfirmDeleteListener(ContentRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startDelete();
    }
}
