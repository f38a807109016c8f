// Stand-in for the legacy AdMob mediation API: a banner the app supplies itself, asked for by the ad
// service (which is absent here, so nothing asks).
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize size, MediationAdRequest mediationAdRequest,
            Object customEventExtra);

    void destroy();
}
