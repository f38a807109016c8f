/*
 * Forwards each click to DebugMenu.grantSwitchPowerup, which applies one SWITCH power-up.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class SwitchPowerupListener implements View.OnClickListener {

    final DebugMenu menu;

    SwitchPowerupListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.grantSwitchPowerup();
    }
}
