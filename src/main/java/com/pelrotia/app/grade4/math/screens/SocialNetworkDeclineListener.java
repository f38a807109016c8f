/*
 * Dialog button handler that stores the social network preference as enabled, completing the
 * switch to index 1 that SettingsFragment leaves to this dialog.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class SocialNetworkDeclineListener implements DialogInterface.OnClickListener {

  final SettingsFragment fragment;

  SocialNetworkDeclineListener(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.fragment.preferences.setSocialNetworkEnabled(true);
  }
}
