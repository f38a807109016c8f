/*
 * Forwards each click to DebugMenu.resetUsedCoins, which resets the current user and announces
 * COINS_UPDATED.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class ResetCoinsListener implements View.OnClickListener {

    final DebugMenu menu;

    ResetCoinsListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.resetUsedCoins();
    }
}
