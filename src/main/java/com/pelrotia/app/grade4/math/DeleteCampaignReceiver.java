/*
 * On each broadcast, shows the on_going_campaign_delete message in the NavigationActivity it was
 * built with.
 */
package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.util.display.DialogHelper;

class DeleteCampaignReceiver extends BroadcastReceiver {

    final NavigationActivity activity;

    DeleteCampaignReceiver(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Uses the activity rather than the receiver's context, because a dialog needs an activity
        // window. The intent's contents are ignored.
        DialogHelper.showMessage(activity, R.string.on_going_campaign_delete);
    }
}
