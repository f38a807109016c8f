/*
 * Posted from BaseFragmentActivity.onResume when offline; shows the no-network dialog with a
 * FinishFeedbackTask that finishes that activity.
 */
package com.pelrotia.app.grade4.math.widget;

import com.pelrotia.app.grade4.math.util.display.DialogHelper;

class DelayedFeedbackCheck implements Runnable {

	final BaseFragmentActivity activity;
	
	DelayedFeedbackCheck(BaseFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		DialogHelper.showNoNetworkDialog(activity, new FinishFeedbackTask(this));
	}
}
