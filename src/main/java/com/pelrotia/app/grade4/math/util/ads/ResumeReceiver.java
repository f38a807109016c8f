/*
 * On the banner-layout-collapsed event it only re-registers connectivity updates; the cycle
 * restarts when ConnectionReceiver next finds the device online.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResumeReceiver extends BroadcastReceiver {
    final BannerAds owner;

    ResumeReceiver(BannerAds ads) {
        super();
        owner = ads;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.registerConnectivity();
    }
}
