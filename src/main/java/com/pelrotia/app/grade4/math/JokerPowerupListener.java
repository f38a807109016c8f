/*
 * Forwards each click to DebugMenu.grantJokerPowerup, which applies one JOKER power-up.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class JokerPowerupListener implements View.OnClickListener {

    final DebugMenu menu;

    JokerPowerupListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.grantJokerPowerup();
    }
}
