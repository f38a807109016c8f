/*
 * Forwards each click to DebugMenu.toggleContentLock, which flips the free flag on every group.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class ToggleLockListener implements View.OnClickListener {

    final DebugMenu menu;

    ToggleLockListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.toggleContentLock();
    }
}
