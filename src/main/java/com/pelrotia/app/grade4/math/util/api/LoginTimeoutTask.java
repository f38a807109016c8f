/*
 * Timeout callback that ends the owner's login request by calling finish().
 */
package com.pelrotia.app.grade4.math.util.api;

class LoginTimeoutTask implements Runnable {
    final LoginManager owner;

    LoginTimeoutTask(LoginManager owner_) {
        owner = owner_;
    }

    @Override
    public void run() {
        owner.finish();
    }
}
