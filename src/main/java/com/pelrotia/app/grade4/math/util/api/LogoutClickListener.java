/*
 * Positive-button handler of the logout dialog: it wipes stored login data and credentials, then
 * shows a new LoginFragment.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final LoginManager owner;

    LogoutClickListener(LoginManager owner_) {
        owner = owner_;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.clearLoginData(true);
        owner.openNavigation();
    }
}
