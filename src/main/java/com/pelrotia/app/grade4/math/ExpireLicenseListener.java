/*
 * Forwards each click to DebugMenu.expireLicense, which writes null under the license expiration
 * key.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class ExpireLicenseListener implements View.OnClickListener {

    final DebugMenu menu;

    ExpireLicenseListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.expireLicense();
    }
}
