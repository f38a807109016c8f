/*
 * Listens for a broadcast and, on each one, runs the TextToSpeech.allOff() script inside the web
 * view of the ModalActivity it was built with.
 */
package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AllOffReceiver extends BroadcastReceiver {

	final ModalActivity activity;

	AllOffReceiver(ModalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A javascript: URL runs the script in the page already loaded instead of navigating away,
		// and the intent's contents are ignored.
		activity.webView.loadUrl("javascript:TextToSpeech.allOff();");
	}
}
