/*
 * Dialog button handler that asks the license checker to dismiss its shared dialog, if one is
 * showing, and clear its reference to it.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class LicenseDismissListener implements DialogInterface.OnClickListener {

  final LicenseChecker licenseChecker;

  LicenseDismissListener(LicenseChecker licenseChecker) {
    this.licenseChecker = licenseChecker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.licenseChecker.dismissDialog();
  }
}
