/*
 * Posted 1250 ms after scheduleExpansionCheck, this asks the splash's access checker to query
 * purchases.
 */
package com.pelrotia.app.grade4.math.screens;

class ExpansionCheckRunnable implements Runnable {

    final SplashFragment splash;

    ExpansionCheckRunnable(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void run() {
        splash.accessChecker.queryPurchases();
    }

}
