/*
 * Polling task, reposted every 10 ms, that starts the scratch sounds once discovered is set and
 * stops them when touches pause.
 */
package com.pelrotia.app.grade4.math.widget;

import com.pelrotia.app.grade4.math.util.Logger;

class ScratchRunnable implements Runnable {
    final ErasableImageView view;
    private boolean started;

    ScratchRunnable(ErasableImageView view) {
        this.view = view;
        this.started = false;
    }

    @Override
    public void run() {
        if (!started && view.discovered) {
            started = true;
            Logger.warning(ErasableImageView.TAG, "scratching start");
            view.helper.playStartSound();
            view.helper.playLoop();
        } else if (System.currentTimeMillis() - view.lastTouchTime > 50 || ! view.discovered) {
            Logger.warning(ErasableImageView.TAG, "scratching stop");
            view.helper.stopAll();
            started = false;
            view.discovered = false;
            return;
        }
        view.handler.postDelayed(this, 10);
    }
}
