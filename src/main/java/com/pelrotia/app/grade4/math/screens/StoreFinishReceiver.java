/*
 * Closes the store activity on any received broadcast; StoreController registers it for
 * restored-item events in attach and unregisters it in release.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StoreFinishReceiver extends BroadcastReceiver {
	final StoreController store;
	
	StoreFinishReceiver(StoreController controller) {
		super();
		this.store = controller;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		store.activity.finish();
	}
}
