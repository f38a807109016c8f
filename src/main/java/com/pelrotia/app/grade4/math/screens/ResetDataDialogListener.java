/*
 * Dialog button handler that, for any button, deletes the current player's notes and progress
 * through the settings fragment's resetData.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class ResetDataDialogListener implements DialogInterface.OnClickListener {

  final SettingsFragment fragment;

  ResetDataDialogListener(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    this.fragment.resetData();
  }
}
