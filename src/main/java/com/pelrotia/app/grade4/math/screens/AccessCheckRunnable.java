/*
 * Deferred store start: opens market setup while billing is not ready, otherwise checks the
 * purchase state.
 */
package com.pelrotia.app.grade4.math.screens;

class AccessCheckRunnable implements Runnable {
	final StoreController store;
	
	AccessCheckRunnable(StoreController controller) {
		this.store = controller;
	}
	
	@Override
	public void run() {
		if (!store.billing.isReady()) {
			store.setupBilling();
		} else {
			store.checkPurchaseState();
		}
	}
}
