/*
 * On each broadcast, asks the NavigationActivity's campaign observable to claim its reward.
 */
package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {

    final NavigationActivity activity;

    RefreshReceiver(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored. campaignObservable must be set on the activity before
        // a broadcast arrives.
        activity.campaignObservable.claimReward();
    }
}
