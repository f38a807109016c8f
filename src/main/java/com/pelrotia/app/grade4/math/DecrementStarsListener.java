/*
 * Forwards each click to DebugMenu.decrementStars, which lowers the version of every stored
 * download by one.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class DecrementStarsListener implements View.OnClickListener {

    final DebugMenu menu;

    DecrementStarsListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.decrementStars();
    }
}
