/*
 * Handles taps on a CustomBanner image: it first reports the click to the mediation listener, then
 * opens the other-apps page in WebViewActvity.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.app.Activity;
import android.view.View;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

class BannerClickListener implements View.OnClickListener {
    final CustomBanner banner;
    final CustomEventBannerListener listener;
    final Activity activity;

    BannerClickListener(CustomBanner b, CustomEventBannerListener listen, Activity act) {
        super();
        banner = b;
        listener = listen;
        activity = act;
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from reporting the click or opening the page is swallowed, so a tap does
        // not throw out of onClick.
        try {
            listener.onClick();
            WebViewActvity.openPage(activity, activity.getString(R.string.otherapps_url));
        } catch (Throwable th) {
        }
    }
}
