package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.screens.SplashFragment;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

/**
 * Offers to relaunch the application when the broadcast is received,
 * unless no fragment or the splash fragment is shown.
 *
 */
class NavigationReceiver
extends BroadcastReceiver {

    final NavigationActivity activity;

    NavigationReceiver(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is ignored while no fragment or the splash fragment is shown. Otherwise
        // the user is offered a restart, which RestartDialogListener performs.
        BaseFragment currentFragment = activity.getCurrentFragment();
        boolean showAlert = currentFragment != null 
                && !(currentFragment instanceof SplashFragment);
        if (showAlert) {
            DialogHelper.showRestartDialog(activity, new RestartDialogListener(this));
        }
    }
}
