/*
 * Runs once the slide-out animation ends: notifies the BannerListener, then pauses, destroys and
 * detaches the banner view.
 */
package com.pelrotia.app.grade4.math.util.ads;

class HideRunnable implements Runnable {
    final BannerAds owner;

    HideRunnable(BannerAds ads) {
        owner = ads;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onBannerHidden();
        }
        owner.removeBanner();
    }
}
