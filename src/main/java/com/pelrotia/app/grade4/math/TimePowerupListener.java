/*
 * Forwards each click to DebugMenu.grantTimePowerup, which applies one TIME power-up.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class TimePowerupListener implements View.OnClickListener {

    final DebugMenu menu;

    TimePowerupListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.grantTimePowerup();
    }
}
