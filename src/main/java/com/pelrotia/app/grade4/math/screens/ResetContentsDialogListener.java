/*
 * Dialog button handler that casts the settings fragment's application to the app's Application
 * class, then resets the app data and restarts the app, in that order, for any button.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade4.math.Application;

class ResetContentsDialogListener implements DialogInterface.OnClickListener {

  final SettingsFragment fragment;

  ResetContentsDialogListener(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    ((Application) this.fragment.getActivity() .getApplication()).resetAppData();
    ((Application) this.fragment.getActivity() .getApplication()).restartApp();
  }
}
