package com.pelrotia.app.grade4.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.widget.BannerAdHelper;
import com.pelrotia.app.grade4.math.widget.InterstitialAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class BannerAds {

    /** The current banner view. */
    private BannerAdHelper bannerView;

    /** Whether currently showing the banner or not. */
    boolean bannerVisible;

    /**
     * An interface for receiving events about when the banner is displayed and hidden by this
     * class.
     */
    public interface BannerListener {
        /** Called when the banner is shown. */
        void onBannerShown();

        /** Called when the banner is hidden. */
        void onBannerHidden();
    }

    /** Receives banner shown and hidden events. */
    BannerListener listener;

    /**
     * Constructs the ad cycle handler based on the provided Context and ViewGroup. The provided
     * container is the ViewGroup that the ad cycle's bannerview will be added to and removed from.
     * @param ctx the hosting context.
     * @param viewGroup the view that hosts the banner view.
     */
    public BannerAds(Context ctx, ViewGroup viewGroup) {
        context = ctx;
        container = viewGroup;
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.bannerLayoutExoHeight);

        // Receivers for broadcasts that can cause the ad cycle to pause.
        BroadcastHelper.register(context, BroadcastHelper.AppEvent.BANNER_LAYOUT_EXPANDED,
                pauseReceiver);
        BroadcastHelper.register(context, BroadcastHelper.AppEvent.BANNER_LAYOUT_COLLAPSED,
                resumeReceiver);
    }

    /** Creates a banner with the default ad request and unit id. */
    public static BannerAdHelper createBanner(Context context, ViewGroup banners) {
        return createBanner(context, banners, null);
    }

    public static BannerAdHelper createBanner(Context context, ViewGroup banners,
            AdListener listener) {
        return createBanner(context, banners, listener, false);
    }

    /** Creates a banner with the default ad request and unit id. */
    public static BannerAdHelper createBanner(Context context, ViewGroup bannerContainer,
            AdListener listener, boolean landscapeForTablet) {
        BannerAdHelper bannerView = null;
        if (BannerAds.shouldShowAds(context) && NetworkUtils.isOnline(context)) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView = newBannerView(context, landscapeForTablet);
            bannerContainer.addView(bannerView.getView(), lp);
            if (listener != null) {
                bannerView.setAdListener(listener);
            }
            if (!bannerView.loadAd(buildAdRequest(context))) {
                bannerView.destroy();
                bannerContainer.removeView(bannerView.getView());
                bannerView = null;
            }
        }
        return bannerView;
    }

    /** Returns the banner size to use for the current device and orientation. */
    public static AdSize bannerSize(Context context, boolean landscape) {
        return DisplayUtils.isPhone()
                ? AdSize.BANNER
                : (DisplayUtils.isTablet() && !landscape) ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;
    }

    /** Asks for an interstitial, referencing which ad id to use, and setting listener. */
    public static void showInterstitial(Context context) {
        if (NetworkUtils.isOnline(context)) {
            InterstitialAdHelper interstitialAd = new InterstitialAdHelper(context);
            interstitialAd.setAdUnitId(context.getString(R.string.ads_interstitial_id));
            interstitialAd.setListener(new InterstitialListener(interstitialAd, context));
            interstitialAd.loadAdRequest(buildAdRequest(context));
        }
    }

    /** Builds the adrequest based on test and app aspects of the input context. */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.tagForChildDirectedTreatment(true);
        if (FeatureFlags.isTestDevice()) {
            builder.addTestDevice("3348A37593B0AE54A7F77819963FE051");
            builder.addTestDevice("3FD40D3EED92AEC38F8F90856C1EDD32");
            builder.addTestDevice("E92ED10BB55D3F8011D0FF1F303F11AB");
            builder.addTestDevice("F905C9C1C40A58FD30103624E4C80B00");
            builder.addTestDevice("CF914D20F6E0E675CB2E3DE45F5EE0E7");
            builder.addTestDevice("050A6E4A26385C502DBC3422AC00AA28");
            builder.addTestDevice("5D4ACB8107A8034AF3052D9E5787A6F4");
            builder.addTestDevice("4D84CE2A5EDB456580D5009D1B371519");
            builder.addTestDevice("923C21A47B725DD11DFE63D81780C7DE");
        }
        return builder.build();
    }

    /** Broadcasts whether an interstitial is currently displayed. */
    static void postInterstitialToggle(Context context, boolean shown) {
        Intent intent = new Intent();
        intent.putExtra("displayed", shown);
        BroadcastHelper.send(context, BroadcastHelper.PowerAdEvent.INTERSTITIAL_TOGGLE, intent);
    }

    /** Returns whether the app should show Ads or not. */
    public static boolean shouldShowAds(Context context) {
        boolean adFlag = FeatureFlags.areAdsEnabled();
        Campaign currentCampaign = new QuizDao(context).getActive();
        boolean campaignAds = (currentCampaign != null
                && currentCampaign.isEnabled()
                && !currentCampaign.isFree());
        return (adFlag | campaignAds) && !isAdFree(context);
    }

    /** Returns the banner to use. */
    private static BannerAdHelper newBannerView(Context context, boolean landscapeForTablet) {
        BannerAdHelper adView = new BannerAdHelper(context);
        adView.setAdUnitId(context.getString(R.string.ads_banner_id));
        adView.setAdSize(bannerSize(context, landscapeForTablet));
        return adView;
    }

    /** Stores the marker that makes the app ad free. */
    public static void recordAdShown(Context context) {
        Preferences.getInstance(context).setAdStatus("8ZnyBlEEDgdIu3j7v3Nu");
    }

    /** Return whether the app is ad free or not. */
    public static boolean isAdFree(Context context) {
        return Preferences.getInstance(context).getAdStatus().equals(
                "8ZnyBlEEDgdIu3j7v3Nu") || LicenseChecker.refreshLicenseStatus(context);
    }

    /** Makes the app ad free if any listed content item passes the content check. */
    public static void clearAdsIfPurchased(Context context) {
        ContentItemDao dao = new ContentItemDao(context);
        for(Lesson i : dao.listAll()) {
            if (ContentHelper.isItemCompleted(context, i)) {
                recordAdShown(context);
                break;
            }
        }
    }

    /** Clean up banner stuff. */
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }

        // Don't leak receivers.
        BroadcastHelper.unregister(context, pauseReceiver);
        BroadcastHelper.unregister(context, resumeReceiver);
        listener = null;
    }

    /** Sets the listener that receives banner shown and hidden events. */
    public void setListener(BannerListener list) {
        listener = list;
    }

    /** Alternately hides the banner and loads the next one. */
    protected final Runnable cycleTask = new BannerCycleTask(this);

    /** Receives broadcasts about the ad pause event. */
    private final BroadcastReceiver pauseReceiver = new PauseReceiver(this);

    /** Receives broadcasts about the ad resume event. */
    private final BroadcastReceiver resumeReceiver = new ResumeReceiver(this);

    /** The timing engine. */
    final Handler handler = new Handler();

    /** The hosting context. */
    final Context context;

    /** The container view of the banner. */
    final ViewGroup container;

    /** Counts user actions for interstitial timing. */
    private int impressionCount = 0;

    /** The banner's height. */
    final int bannerHeight;


    /** Reacts to network connectivity changes. */
    private final BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);

    /** Register interest to receive network connectivity change broadcasts. */
    public void registerConnectivity() {
        if (connectionReceiver != null) {
            IntentFilter connectivityFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectionReceiver, connectivityFilter);
        }
    }

    /** Call to attempt to load a banner. */
    final void loadBanner() {
        bannerView = createBanner(context, container, new BannerAdListener(this), true);
    }

    /** Call to start fading out a banner ad. */
    final void slideOutBanner() {
        container.setClickable(false);
        ViewPropertyAnimator animator =
                container.animate().setDuration(
                        AdTimings.getAnimationDuration()).alpha(0f);
        animator.translationY(
                (DisplayUtils.isTablet() ? 1 : -1) * bannerHeight);
        animator.start();
        handler.postDelayed(new HideRunnable(this), AdTimings.getAnimationDuration());
    }

    /** Call to pause the ad cycle. */
    final void stopCycle() {
        if (handler != null && cycleTask != null) {
            handler.removeCallbacks(cycleTask);
        }
    }

    /** Call to start the ad cycle. */
    final void startCycle() {
        if (handler != null && cycleTask != null) {
            handler.post(cycleTask);
        }
    }

    /** Remove banner ad. */
    final void removeBanner() {
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
            container.removeView(bannerView.getView());
        }
        bannerVisible = false;
    }

    /** Call when user has gone to the onPause state. */
    public void onPause() {
        stopCycle();
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
        }
        if (connectionReceiver != null) {
            context.unregisterReceiver(connectionReceiver);
        }
    }

    /** Returns whether the banner is currently shown. */
    public boolean isBannerVisible() {
        return bannerVisible;
    }

    /** Call to get banner's height. */
    public int getBannerHeight() { return bannerHeight; }

    /** Call when the user performs a user action in the app. */
    public void onUserAction() {
        if (NetworkUtils.isOnline(context)) {
            impressionCount++;
            if (impressionCount % AdTimings.getInterstitialFrequency(context) == 0) {
                showInterstitial(context);
            }
        }
    }
}
