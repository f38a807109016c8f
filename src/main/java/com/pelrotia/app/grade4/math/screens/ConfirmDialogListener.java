/*
 * Handles the confirm button of a dialog shown by a CardScratchFragment: it broadcasts that the
 * campaign changed, then shows the owner's next screen through its game activity.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade4.math.util.api.CampaignObservable;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final CardScratchFragment owner;

    ConfirmDialogListener(CardScratchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CampaignObservable.notifyCampaignChanged(this.owner.getActivity());
        this.owner.getGameActivity().showStep(this.owner.createNextScreen());
    }
}
