/*
 * Runs the TextToSpeech.displayButtonForHint() script in the web view held by the HintRunnable it
 * was built with.
 */
package com.pelrotia.app.grade4.math;

class HintDelayRunnable implements Runnable {

    final HintRunnable hintRunnable;

    HintDelayRunnable(HintRunnable hintRunnable) {
        this.hintRunnable = hintRunnable;
    }

    @Override
    public void run() {
        // Reads the view through hintRunnable, so it acts on whichever WebView that runnable was
        // constructed with.
        hintRunnable.view.loadUrl("javascript:TextToSpeech.displayButtonForHint();");
    }
}
