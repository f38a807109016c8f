/*
 * Background task started by startBackgroundWork. It refreshes the config if stale, then stores
 * the campaign sync result in checkPassed, which canProceed requires. On failure it registers the
 * connectivity receiver to warn about network problems.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.pelrotia.app.grade4.math.util.download.ConfigUpdater;

class LicenseCheckRunnable implements Runnable {

    final SplashFragment splash;

    LicenseCheckRunnable(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void run() {
        ConfigUpdater configUpdater = ConfigUpdater.getInstance(splash.getActivity());
        if (configUpdater.isStale()) {
            configUpdater.refreshIfStale();
        }
        splash.checkPassed = CampaignManager.syncCampaigns(splash.getActivity(), splash.handler);
        splash.needsNetworkWatch = !splash.checkPassed;
        if (splash.needsNetworkWatch) {
            splash.registerConnectivityReceiver();
        }
    }

}
