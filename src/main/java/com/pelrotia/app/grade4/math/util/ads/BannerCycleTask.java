/*
 * Two-state loop on the owner's handler: the visible phase slides the banner out and reposts
 * itself after the hide delay, and the hidden phase loads a banner and leaves rescheduling to
 * BannerAdListener.
 */
package com.pelrotia.app.grade4.math.util.ads;

/** Alternates between hiding the shown banner and loading the next one. */
class BannerCycleTask implements Runnable {
    final BannerAds owner;

    BannerCycleTask(BannerAds ads) {
        super();
        owner = ads;
        hiddenPhase = 0;
        visiblePhase = 1;
        // Starting visible means the first run hides, so the first banner loads one hide delay
        // after startCycle.
        phase = visiblePhase;
    }

    private final int hiddenPhase;
    private final int visiblePhase;
    private int phase;

    @Override
    public void run() {
        switch (phase) {
            case 1:
                phase = 0;
                owner.slideOutBanner();
                owner.handler.postDelayed(this, AdTimings.getHideDelay(owner.context));
                break;
            case 0:
                phase = 1;
                // If createBanner returns null, no listener fires and the loop idles until
                // startCycle is called again.
                owner.loadBanner();
                break;
            default:
                break;
        }
    }
}
