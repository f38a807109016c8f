/*
 * Dialog button handler that moves the settings fragment's social network switch back to index 0,
 * which SettingsFragment maps to off.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class SocialNetworkCancelListener implements DialogInterface.OnClickListener {

  final SettingsFragment fragment;

  SocialNetworkCancelListener(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.fragment.socialNetworkMenu.setSelectedIndex(0);
  }
}
