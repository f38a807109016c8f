/*
 * Shows the modal hint in two steps: when run, it schedules a HintDelayRunnable, which then calls
 * into the page's script.
 */
package com.pelrotia.app.grade4.math;

import android.os.Handler;
import android.webkit.WebView;

/**
 * Runnable for showing the modal hint.
 */
class HintRunnable implements Runnable {

	final ModalActivity.ModalWebViewClient host;

	final WebView view;

	HintRunnable(ModalActivity.ModalWebViewClient host, WebView view) {
		this.host = host;
		this.view = view;
	}

	@Override public void run() {
		// new Handler() binds to the calling thread's Looper, so run must be called on a thread
		// that has one. The hint script then runs on that thread 250 ms later.
		new Handler().postDelayed(new HintDelayRunnable(this), 250);
	}
}
