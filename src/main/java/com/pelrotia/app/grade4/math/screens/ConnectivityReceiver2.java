/*
 * Reacts to connectivity-change broadcasts by warning the user with a toast. It shows one message
 * when the device is offline and another when it is online but the connection is not fast; a fast
 * connection shows nothing. The splash fragment registers it only after a failed campaign sync.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.ToastUtils;

class ConnectivityReceiver2 extends BroadcastReceiver {

    final SplashFragment splash;

    ConnectivityReceiver2(SplashFragment splashFragment) {
        splash = splashFragment;
    }

    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isOnline(splash.getActivity())) {
            // Loss of connection passes 10000 as the last argument, and a slow connection passes
            // 6000.
            ToastUtils.showToast(splash.getActivity(), R.string.splashcreen_internet_lost, 10000);
        } else if (!NetworkUtils.isFastConnection(splash.getActivity())) {
            ToastUtils.showToast(splash.getActivity(), R.string.splashcreen_internet_slow, 6000);
        }
    }

}
