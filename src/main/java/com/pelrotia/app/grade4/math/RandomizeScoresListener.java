/*
 * Forwards each click to DebugMenu.randomizeScores, which replaces the user's progress and
 * attempts with random values.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class RandomizeScoresListener implements View.OnClickListener {

    final DebugMenu menu;

    RandomizeScoresListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.randomizeScores();
    }
}
