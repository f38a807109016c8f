/*
 * Closes the host activity; handed to the license dialog shown on a denied license.
 */
package com.pelrotia.app.grade4.math.screens;

class FinishActivityRunnable implements Runnable {

    final SplashFragment splash;

    FinishActivityRunnable(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void run() {
        splash.getActivity().finish();
    }

}
