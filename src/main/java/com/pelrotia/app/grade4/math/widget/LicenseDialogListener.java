/*
 * Handles a button press on the license-expired dialog. Any button, whatever the value of which,
 * starts ActivateLicenseActivity from the fragment when the device is online. When it is offline,
 * the no-network dialog is shown instead.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade4.math.ActivateLicenseActivity;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

class LicenseDialogListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    LicenseDialogListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (NetworkUtils.isOnline(fragment.getActivity())) {
            fragment.startActivity(new Intent(fragment.getActivity(), ActivateLicenseActivity.class));
        } else {
            DialogHelper.showNoNetworkDialog(fragment.getActivity());
        }
    }
}
