/*
 * Dialog callback that closes the store activity, passed to the no-network dialog by
 * checkPurchaseState.
 */
package com.pelrotia.app.grade4.math.screens;

class FinishStoreOnFailRunnable implements Runnable {
	final StoreController store;
	
	FinishStoreOnFailRunnable(StoreController controller) {
		this.store = controller;
	}
	
	@Override
	public void run() {
		store.activity.finish();
	}
}
