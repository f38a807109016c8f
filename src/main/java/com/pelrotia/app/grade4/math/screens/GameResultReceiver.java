/*
 * Broadcast receiver that hides the result fragment's unlock button whenever it receives any
 * intent; the intent's action and extras are not read.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GameResultReceiver extends BroadcastReceiver {

  final ResultFragment owner;

  GameResultReceiver(ResultFragment resultFragment) {
    this.owner = resultFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.owner.hideUnlockButton();
  }
}
