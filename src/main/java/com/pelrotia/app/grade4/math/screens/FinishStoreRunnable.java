/*
 * Dialog callback that closes the store activity when no market intent exists.
 */
package com.pelrotia.app.grade4.math.screens;

class FinishStoreRunnable implements Runnable {
	final StoreController store;

	FinishStoreRunnable(StoreController controller) {
		this.store = controller;
	}
	
	@Override
	public void run() {
		store.activity.finish();
	}
}
