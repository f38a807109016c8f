/*
 * Adds a coin for the debug menu's context on every click by calling the static
 * CoinManager.addCoin.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

import com.pelrotia.app.grade4.math.util.power.CoinManager;

class CoinActionListener implements View.OnClickListener {

    final DebugMenu menu;

    CoinActionListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // Each click makes exactly one addCoin call. The menu is used only for its context.
        CoinManager.addCoin(menu.context);
    }
}
