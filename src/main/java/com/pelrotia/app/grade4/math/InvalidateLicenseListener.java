/*
 * Forwards each click to DebugMenu.invalidateLicense, which sets the rating state to undefined.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class InvalidateLicenseListener implements View.OnClickListener {

    final DebugMenu menu;

    InvalidateLicenseListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.invalidateLicense();
    }
}
