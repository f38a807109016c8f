/*
 * Checks connectivity through the owner's context on each broadcast: online posts the cycle task,
 * offline cancels pending cycle steps and slides the banner out.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.util.NetworkUtils;

class ConnectionReceiver extends BroadcastReceiver {
    final BannerAds owner;

    ConnectionReceiver(BannerAds ads) {
        super();
        owner = ads;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isOnline(owner.context)) {
            owner.startCycle();
        } else {
            owner.stopCycle();
            owner.slideOutBanner();
        }
    }
}
