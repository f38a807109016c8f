/*
 * Wraps two banner views, a BannerAdView and a Google Mobile Ads AdView, behind one API, and picks
 * one of them once, in the constructor, by whether the BannerAdView has a banner. Callers add
 * getView() to their layout, then set the listener, size and unit id and call loadAd. The
 * lifecycle calls resume, pause and destroy, like setAdUnitId, reach only the AdView.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.view.View;

import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdHelper {

    private final BannerAdView nativeAdView;
    private final AdView adView;
    /**
     * Fixed for the object's lifetime once the constructor has run; every method branches on it.
     */
    private boolean useNativeAd = false;

    public BannerAdHelper(Context context) {
        adView = new AdView(context);
        nativeAdView = new BannerAdView(context);
        useNativeAd = nativeAdView.hasBanner();
        if (useNativeAd) {
            // Called only on the BannerAdView path; its return value is not used.
            CampaignManager.isNewDay(context);
        }
    }

    public View getView() {
        if (useNativeAd) {
            return nativeAdView;
        } else {
            return adView;
        }
    }

    public void setAdListener(AdListener listener) {
        if (!useNativeAd) {
            adView.setAdListener(listener);
        } else {
            nativeAdView.setAdListener(listener);
        }
    }

    public void setAdSize(AdSize adSize) {
        if (useNativeAd) {
            nativeAdView.setAdSize(adSize);
        } else {
            adView.setAdSize(adSize);
        }
    }

    public void setAdUnitId(String adUnitId) {

        if (!useNativeAd) {
            adView.setAdUnitId(adUnitId);
        }
    }

    public boolean loadAd(AdRequest request) {

        if (!useNativeAd) {
            adView.loadAd(request);
            return true;
        } else {
            // Returns whatever loadBanner reports, while the AdView path always returns true.
            return nativeAdView.loadBanner();
        }
    }

    public void resume() {

        if (!useNativeAd) {
            adView.resume();
        }
    }

    public void pause() {

        if (!useNativeAd) {
            adView.pause();
        }
    }

    public void destroy() {

        if (!useNativeAd) {
            adView.destroy();
        }
    }
}
