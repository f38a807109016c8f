// Stand-in for the legacy AdMob mediation API: how a custom banner hands its view and clicks back.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onClick();
}
