/*
 * Calls navigateNext again once the minimum splash time is up, so subclass gating is re-evaluated.
 */
package com.pelrotia.app.grade4.math.screens;

class RetryRunnable implements Runnable {

    final SplashFragment splash;

    RetryRunnable(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void run() {
        splash.navigateNext();
    }

}
