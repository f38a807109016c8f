/*
 * Drives the shown half of the BannerAds cycle from AdMob callbacks: a failed load restarts the
 * cycle, while a successful load slides the container into view, tells the BannerListener, and
 * posts cycleTask to hide it after the show delay.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final BannerAds owner;

    BannerAdListener(BannerAds ads) {
        super();
        owner = ads;
    }

    @Override
    public void onAdFailedToLoad(int code) {
        // Removing any pending cycleTask first keeps the restart from queuing it twice.
        owner.stopCycle();
        owner.startCycle();
    }

    @Override
    public void onAdLoaded() {
        owner.container.setClickable(true);
        // Tablets get a negative bottom margin of one banner height and slide up by it; phones get
        // a negative top margin and slide down, the reverse of slideOutBanner's movement.
        if (DisplayUtils.isTablet()) {
            ((RelativeLayout.LayoutParams)owner.container.getLayoutParams()).bottomMargin =
                    -owner.bannerHeight;
            owner.container.animate().setDuration(AdTimings.getAnimationDuration()).
                    translationY(-owner.bannerHeight).alpha(1f).start();
        } else {
            ((RelativeLayout.LayoutParams)owner.container.getLayoutParams()).topMargin =
                    -owner.bannerHeight;
            owner.container.animate().setDuration(AdTimings.getAnimationDuration()).
                    translationY(owner.bannerHeight).alpha(1f).start();
        }
        owner.container.setVisibility(View.VISIBLE);
        owner.bannerVisible = true;
        if (owner.listener != null) {
            owner.listener.onBannerShown();
        }
        owner.handler.postDelayed(owner.cycleTask, AdTimings.getShowDelay(owner.context));
    }
}
