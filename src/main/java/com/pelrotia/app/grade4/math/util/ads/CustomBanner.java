/*
 * Serves banners from images bundled in the app when AdMob mediation asks this custom event for
 * one. requestBannerAd builds an ImageView, picks the size through BannerAds.bannerSize, chooses
 * one of four rotating drawables for that size, wires the click handler, hands the view to the
 * mediation listener at once and logs a visibility analytics event.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.app.Activity;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.screens.ExerciseFragment;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdSize;

/**
 * Presents an AdMob banner containing ad images that are shipped with the app, rather than
 * loaded from the network.
 */
public class CustomBanner implements CustomEventBanner {

    /** Log tag. */
    private static final String TAG = CustomBanner.class.getName();

    /** A static global banner count. */
    private static int sBannerNumber = 0;

    /**
     * Requests load of a banner ad.
     */
    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParam, com.google.ads.AdSize size, MediationAdRequest mediationAdRequest,
            Object customEventExtra) {
        ImageView view = new ImageView(activity);
        // Only a NavigationActivity gets an image; any other activity still receives the view,
        // with no image set.
        if (activity instanceof NavigationActivity) {
            // An ExerciseFragment on screen counts as landscape, which on tablets selects
            // FULL_BANNER instead of LEADERBOARD.
            boolean landscape = ((NavigationActivity) activity).getCurrentFragment() instanceof ExerciseFragment;
            AdSize adSize = BannerAds.bannerSize(activity, landscape);
            int bannerResId = getBannerResId(adSize);
            view.setImageResource(bannerResId);
        }
        view.setOnClickListener(new BannerClickListener(this, listener, activity));
        // Reported at once, as there is no loading step to wait on.
        listener.onReceivedAd(view);
        AnalyticsHelper.sendEvent(activity, "Custom banner", "Visibility", "Visible");
    }

    /** Holds no resources, so there is nothing to release. */
    @Override
    public void destroy() {

    }

    /** Gets the image resource ID to use for the given ad size. */
    private int getBannerResId(AdSize adSize) {
        int bannerResourceId = 0;
        // One static counter is shared by every size and instance and incremented before the
        // modulo: the first call gives 1 (image 2), then 2 and 3, and the fourth gives 0 (image
        // 1), so images cycle 2, 3, 4, 1.
        int index = (++sBannerNumber) % 4;
        // Sizes are compared by reference, which matches the constants bannerSize returns.
        if (adSize == AdSize.BANNER) {
            switch (index) {
                case 0:
                    bannerResourceId = R.drawable.banner_1;
                    break;
                case 1:
                    bannerResourceId = R.drawable.banner_2;
                    break;
                case 2:
                    bannerResourceId = R.drawable.banner_3;
                    break;
                default:
                    bannerResourceId = R.drawable.banner_4;
                    break;
            }
        } else if (adSize == AdSize.FULL_BANNER) {
            switch (index) {
                case 0:
                    bannerResourceId = R.drawable.full_banner_1;
                    break;
                case 1:
                    bannerResourceId = R.drawable.full_banner_2;
                    break;
                case 2:
                    bannerResourceId = R.drawable.full_banner_3;
                    break;
                default:
                    bannerResourceId = R.drawable.full_banner_4;
                    break;
            }
        } else if (adSize == AdSize.LEADERBOARD) {
            switch (index) {
                case 0:
                    bannerResourceId = R.drawable.leaderboard_1;
                    break;
                case 1:
                    bannerResourceId = R.drawable.leaderboard_2;
                    break;
                case 2:
                    bannerResourceId = R.drawable.leaderboard_3;
                    break;
                default:
                    bannerResourceId = R.drawable.leaderboard_4;
                    break;
            }
        } else {
            // bannerSize only returns the three sizes above, so requestBannerAd does not reach
            // here; any other size logs and returns 0.
            Logger.info(TAG, "unsupported size");
        }
        return bannerResourceId;
    }
}
