/*
 * Dialog button handler that reruns license validation, which first checks again whether
 * validation is needed before requesting the license.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class LicenseRetryListener implements DialogInterface.OnClickListener {

  final LicenseChecker licenseChecker;

  LicenseRetryListener(LicenseChecker licenseChecker) {
    this.licenseChecker = licenseChecker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.licenseChecker.validateLicense();
  }
}
