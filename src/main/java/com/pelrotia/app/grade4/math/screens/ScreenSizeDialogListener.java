/*
 * OK button of the small-screen warning. It starts the splash sequence with the bundle that
 * onViewCreated received, so startup waits for the user's acknowledgment.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;
import android.os.Bundle;

class ScreenSizeDialogListener implements DialogInterface.OnClickListener {

    final SplashFragment splash;


    final Bundle savedState;

    ScreenSizeDialogListener(SplashFragment splashFragment, Bundle bundle) {
        splash = splashFragment;
        savedState = bundle;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        splash.startSplash(savedState);
    }

}
