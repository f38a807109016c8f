/*
 * Turns each Observable notification into a coins-updated broadcast, then shows a dialog on the
 * navigation activity chosen by the payload.
 */
package com.pelrotia.app.grade4.math;

import java.util.Observable;
import java.util.Observer;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

class CoinsObserver
implements Observer {
    final NavigationActivity activity;

    CoinsObserver(NavigationActivity navigationActivity) {
        activity = navigationActivity;
    }

    @Override
    public void update(Observable observable, Object data) {
        BroadcastHelper.sendEvent(activity, BroadcastHelper.AppEvent.COINS_UPDATED);
        // A null payload opens the campaign dialog with the contest prize, and a String payload is
        // shown as a message; any other payload gets only the broadcast.
        if (data == null) {
            DialogHelper.showCampaignDialog(activity, CampaignObservable.getContestPrize(activity));
        } else if (data instanceof String) {
            String message = (String) data;
            DialogHelper.showMessageDialog(activity, message, null);
        }
    }
}
