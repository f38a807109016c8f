/*
 * Each time this receiver gets a broadcast, it re-checks the menu's remove-ads button as if no
 * exercise were shown and then closes the navigation activity's right drawer.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseMenuReceiver extends BroadcastReceiver {

	final MenuFragment fragment;

	CloseMenuReceiver(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.setRemoveAdsVisible(false);
		fragment.getNavigationActivity().getRightDrawer().closeMenu();
	}
}
