/*
 * Delayed task posted by CountDownReceiver that makes the receiver's countdown view invisible
 * while keeping its layout space.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

class HideViewRunnable implements Runnable {
    final CountDownReceiver receiver;

    HideViewRunnable(CountDownReceiver owner) {
        this.receiver = owner;
    }

    @Override
    public void run() {
        receiver.countDownView.setVisibility(View.INVISIBLE);
    }
}
