/*
 * Broadcast receiver that toggles the owning ExerciseFragment's calculator on every broadcast it
 * receives, without reading the intent.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GameTimeReceiver extends BroadcastReceiver {

    final ExerciseFragment owner;

    GameTimeReceiver(final ExerciseFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.toggleCalculator();
    }
}
