package com.pelrotia.app.grade4.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade4.math.util.Preferences;

public class AdTimings {
    /** Default seconds between an ad disappearing and the load of the next ad. */
    private static int hideDelayDefault = 7;

    /** Default number of user actions between interstitials. */
    private static int interstitialFrequencyDefault = 8;

    /** Default seconds between an ad appearing and the start of the disappear animation. */
    private static int showDelayDefault = 30;

    /** Returns in milliseconds the length of the ad animation. */
    public static long getAnimationDuration() {
        return 1000;
    }

    /** Returns in milliseconds how long the banner stays hidden before the next load. */
    public static long getHideDelay(Context context) {
        return Preferences.getInstance(context).getInt(
                "&p7654vd", hideDelayDefault) * 1000;
    }

    /** Returns in milliseconds how long a loaded banner stays shown. */
    public static long getShowDelay(Context context) {
        return Preferences.getInstance(context).getInt(
                "a0rhzuiFZrzhuo", showDelayDefault) * 1000;
    }

    /** Returns the number of user actions between interstitials. */
    public static int getInterstitialFrequency(Context context) {
        return Preferences.getInstance(context).getInt(
                "gfsoe75fdszeRrf", interstitialFrequencyDefault);
    }
}
