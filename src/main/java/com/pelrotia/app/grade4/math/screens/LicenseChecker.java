package com.pelrotia.app.grade4.math.screens;

import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKey;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;

import java.util.Observable;
import java.util.Observer;

/**
 * Check the prepackaged license using a webservice with API
 */
public class LicenseChecker implements Observer {

  /**
   * The number of remaining days shown in the last temporary access dialog
   */
   private static Integer remainingDays = Integer.MAX_VALUE;

  /**
   * The Application's context
   */
  private final Context context;

  /**
   * The Application's preferences
   */
  private final Preferences preferences;

  /**
   * The Api client to check the license
   */
  private final com.pelrotia.app.grade4.math.util.api.LicenseChecker licenseClient;

  /**
   * The modal dialog info
   */
  private static AlertDialog dialog = null;

  /**
   * Constructor
   *
   * @param context The Application's context
   */
  public LicenseChecker(final Context context) {
    this.context = context;
    this.preferences = Preferences.getInstance(this.context);
    this.licenseClient = new com.pelrotia.app.grade4.math.util.api.LicenseChecker(this.context);
    // Registers for the outcome of license requests, which arrives in update().
    this.licenseClient.addObserver(this);
  }

  /**
   * Check if the application has a prepackaged license or not
   *
   * @param context The Application's context
   * @return true if the application has a license
   */
  public static boolean hasLicense(final Context context) {
      // An empty decoded license means the build ships without one.
      final String decodedDbLicense = decodePrepackagedLicense(context);
      return decodedDbLicense.length() > 0;
  }

  /**
   * Get the application's prepackaged license
   *
   * @param context the application's context
   * @return the license key of the application
   */
  private static String decodePrepackagedLicense(final Context context) {
    final String prepackagedDbLicense =
        context.getResources().getString(R.string.prepackaged_license);
    // Stays empty when the resource is empty or decryption yields nothing.
    String decodedDbLicence = "";

    if (prepackagedDbLicense != null && prepackagedDbLicense.length() != 0) {
      final String decryptedLicense = AesCipher.decryptWithKeys(prepackagedDbLicense,
          ApiKeys.XML_ENC_KEY.value,
          ApiKeys.XML_ENC_IV.value);
      if (decryptedLicense != null && decryptedLicense.length() != 0) {
        // The decrypted text starts with the application id, and only its length is stripped. For
        // example, 11 characters are stripped for "testandroid" on test devices.
        final String applicationId =
            (FeatureFlags.isTestDevice() ? "testandroid" : context.getResources().getString(
                R.string.application_uid));
        decodedDbLicence = decryptedLicense.substring(applicationId.length());
      }
    }

    return decodedDbLicence;
  }

  /**
   * Dismiss the previous opened dialog if any
   */
  final void dismissDialog() {
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      // Cleared even when the dialog is not showing, so a dialog already closed by its button is
      // not kept.
      dialog = null;
    }
  }

  /**
   * Shows the temporary access dialog when the number of remaining days
   * differs from the one shown last
   */
  private void showTemporaryAccessDialog() {
    // Any earlier license dialog closes, even when no new one is shown below.
    dismissDialog();

    // remainingDays is static, so across all instances this dialog appears only when the day count
    // changes. The MAX_VALUE start makes the first call show it.
    int remaining = (int) com.pelrotia.app.grade4.math.util.api.LicenseChecker.remainingDays(this.context);
    if (remainingDays != remaining) {
      remainingDays = remaining;
      dialog = new AlertDialog
          .Builder(this.context)
          .setCancelable(true)
          .setTitle(R.string.license_title)
          .setMessage(this.context.getResources().getQuantityString(
              R.plurals.prepackaged_license_tmp_access,
              remaining,
              remaining))
          .setPositiveButton(R.string.yes, new LicenseDismissListener(this))
        .show();
    }
  }

  /**
   * Display the license error dialog
   */
  private void showLicenseErrorDialog() {
    dismissDialog();
    dialog = new AlertDialog.Builder(this.context)
        .setCancelable(false)
        .setTitle(R.string.license_title)
        .setMessage(R.string.prepackaged_license_ko)
        .setNegativeButton(R.string.later, null)
        .setPositiveButton(R.string.prepackaged_license_try_again, new LicenseRetryListener(this))
        .show();
  }

  /**
   * Show a dialog while the license is being checked
   */
  private void showCheckingDialog() {
    // This dialog has no buttons and cannot be cancelled. It stays until the next dialog replaces
    // it through dismissDialog.
    dismissDialog();
    dialog = new AlertDialog
        .Builder(this.context)
        .setCancelable(false)
        .setTitle(R.string.license_title)
        .setMessage(R.string.prepackaged_license_checking)
        .create();
    dialog.show();
  }

  /**
   * Shows a dialog to notify that the license was activated.
   */
  private void showActivatedDialog() {
    // Marks the temporary access as used and stops routine revalidation. needsLicenseValidation
    // then asks again only once remaining days reach 0.
    preferences.putBoolean(PrefKey.HAD_TEMPORARY_ACCESS, true);
    preferences.putBoolean(PrefKey.SHOULD_VALIDATE_LICENCE, false);

    dismissDialog();
    // Not stored in dialog, so dismissDialog never closes it.
    new AlertDialog
        .Builder(this.context)
        .setCancelable(false)
        .setTitle(R.string.license_title)
        .setMessage(R.string.license_activated)
        .setPositiveButton(R.string.yes, null)
        .show();
  }

  /**
   * Grants the temporary access once, then shows the temporary access dialog
   * or the license error dialog
   */
  private void handleLicenseState() {
    // The two-week access is granted at most once, because the flag is set before granting.
    if (!Boolean.valueOf(preferences.getBoolean(PrefKey.HAD_TEMPORARY_ACCESS, false))) {
      preferences.putBoolean(PrefKey.HAD_TEMPORARY_ACCESS, true);
      this.licenseClient.grantTwoWeekLicense();
    }

    if ((com.pelrotia.app.grade4.math.util.api.LicenseChecker.hasExpiredLicense(this.context) == false)
        && com.pelrotia.app.grade4.math.util.api.LicenseChecker.licensed == true) {
        showTemporaryAccessDialog();
    } else {
      showLicenseErrorDialog();
    }
  }

  /**
   * Whether the license has to be validated
   *
   * @return true if the remaining days are 0 or we should check it anyway
   */
  public Boolean needsLicenseValidation() {
    Boolean shouldValidate = false;
    final String decodedDbLicense = decodePrepackagedLicense(this.context);
    if (decodedDbLicense.length() == 0) {
      // No license no validation!
      shouldValidate = false;
    } else {
      // SHOULD_VALIDATE_LICENCE defaults to true, so a license keeps being validated until
      // showActivatedDialog clears the flag.
      shouldValidate =
          com.pelrotia.app.grade4.math.util.api.LicenseChecker.remainingDays(this.context) == 0
          || this.preferences.getBoolean(PrefKey.SHOULD_VALIDATE_LICENCE, true);
    }
    return shouldValidate;
  }

  /**
   * Validate the license if it is needed.
   */
  public void validateLicense() {
    final String decodedDbLicense = decodePrepackagedLicense(this.context);

    if (this.needsLicenseValidation()) {
      // On true the answer comes later through update(), and the checking dialog waits for it.
      // Otherwise handleLicenseState settles the state.
      if (this.licenseClient.requestLicense(decodedDbLicense)) {
        showCheckingDialog();
      } else {
        this.handleLicenseState();
      }
    }
  }

  /**
   * Called with the result of the license check: null when the license was
   * activated, otherwise the error to display
   */
  @Override
  public void update(Observable observable, Object data) {
    // null means the license was activated. A String is shown as the error text, and any other
    // object falls back to internet_error.
    if (data == null) {
      showActivatedDialog();
    } else {
      dismissDialog();
      dialog = new AlertDialog.Builder(this.context)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.license_title)
          .setMessage(data instanceof String ? (String) data
              : context.getResources().getString(R.string.internet_error))
          .setPositiveButton(R.string.yes, null)
          .setCancelable(false)
          .show();
      // After a failed check, a later handleLicenseState no longer grants the two-week access.
      preferences.putBoolean(PrefKey.HAD_TEMPORARY_ACCESS, true);
    }
  }
}
