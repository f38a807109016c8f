/*
 * Each showInterstitial call creates one of these for its own ad: the ad is shown as soon as it
 * loads, and an INTERSTITIAL_TOGGLE broadcast reports true then and false once it closes.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade4.math.widget.InterstitialAdHelper;
import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final InterstitialAdHelper ad;
    final Context context;

    InterstitialListener(InterstitialAdHelper interstitialAdHelper, Context ctx) {
        super();
        ad = interstitialAdHelper;
        context = ctx;
    }

    @Override
    public void onAdClosed() {
        BannerAds.postInterstitialToggle(context, false);
    }

    @Override
    public void onAdLoaded() {
        ad.showAd();
        BannerAds.postInterstitialToggle(context, true);
    }
}
