/*
 * Posted from CloseableActivity.onResume when offline; shows the no-network dialog with a
 * CloseTask that finishes the activity.
 */
package com.pelrotia.app.grade4.math.widget;

import com.pelrotia.app.grade4.math.util.display.DialogHelper;

class DelayedCloseTask implements Runnable {

	final CloseableActivity activity;
	
	DelayedCloseTask(CloseableActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		DialogHelper.showNoNetworkDialog(activity, new CloseTask(this));
	}
}
