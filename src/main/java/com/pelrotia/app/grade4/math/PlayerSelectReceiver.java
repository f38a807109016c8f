/*
 * Broadcast receiver that reads the player_id and position longs from the intent extras and passes
 * them to the player list activity, position first.
 */
package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerSelectReceiver extends BroadcastReceiver {
    final PlayerListActivity activity;

    PlayerSelectReceiver(PlayerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getExtras().getLong("player_id");
        long userid = intent.getExtras().getLong("position");
        activity.selectPlayer(userid, id);
    }
}
