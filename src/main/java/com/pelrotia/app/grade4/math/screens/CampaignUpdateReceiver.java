/*
 * When a campaign update arrives, this cancels any pending delayed navigation message. It then
 * marks the campaign check as not passed and reruns the background config and campaign work on a
 * new thread.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CampaignUpdateReceiver extends BroadcastReceiver {

    final SplashFragment splash;

    CampaignUpdateReceiver(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void onReceive(Context context, Intent intent) {
        splash.handler.removeMessages(876416);
        splash.checkPassed = false;
        splash.startBackgroundWork();
    }
}
