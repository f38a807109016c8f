/*
 * Retry button of the download error dialog: it resumes the expansion download and re-enables
 * showErrorDialog, which blocks further dialogs while one is open.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final SplashFragment splash;

    RetryDialogListener(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        splash.expansionFileManager.resumeDownload();
        splash.canShowDialog = true;
    }
}
