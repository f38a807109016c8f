/*
 * Forwards a dialog button press to the owner's action button, so the dialog runs the same click
 * handling as that button.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class ForwardClickListener implements DialogInterface.OnClickListener {
    final CardScratchFragment owner;

    ForwardClickListener(CardScratchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.actionButton.performClick();
    }
}
