/*
 * Dialog button handler that starts ActivateLicenseActivity from the owning ContentListFragment's
 * activity, ignoring which button was pressed; ContentListFragment passes it to the school-mode
 * two-choice dialog.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade4.math.ActivateLicenseActivity;

class ActivateLicenseClickListener implements DialogInterface.OnClickListener {

    final ContentListFragment owner;

    ActivateLicenseClickListener(final ContentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.getActivity(), ActivateLicenseActivity.class);
        owner.getActivity().startActivity(intent);
    }
}
