/*
 * Forwards each click to DebugMenu.enableForceJackpot, which sets a static jackpot flag.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class ForceJackpotListener implements View.OnClickListener {

    final DebugMenu menu;

    ForceJackpotListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.enableForceJackpot();
    }
}
