/*
 * Delayed task that hides its CountDownView when run.
 */
package com.pelrotia.app.grade4.math.widget;

class CountDownRunnable implements Runnable {
    final CountDownView view;

    CountDownRunnable(CountDownView owner) {
        this.view = owner;
    }

    @Override
    public void run() {
        view.hide();
    }
}
