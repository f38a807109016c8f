/*
 * Relays the end of ad-campaign processing to the splash fragment's showWaitingMessage, which
 * briefly shows a skinned background or navigates straight on.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AdCampaignEndReceiver extends BroadcastReceiver {

    final SplashFragment splash;

    AdCampaignEndReceiver(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void onReceive(Context context, Intent intent) {
        splash.showWaitingMessage();
    }
}
