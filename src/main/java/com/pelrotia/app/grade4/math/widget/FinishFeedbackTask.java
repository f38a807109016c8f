/*
 * Finishes the BaseFragmentActivity of its DelayedFeedbackCheck, as the callback of the no-network
 * dialog.
 */
package com.pelrotia.app.grade4.math.widget;

class FinishFeedbackTask implements Runnable {
	
	final DelayedFeedbackCheck outerTask;
	
	FinishFeedbackTask(DelayedFeedbackCheck outerTask) {
		this.outerTask = outerTask;
	}
	
	@Override
	public void run() {
		outerTask.activity.finish();
	}
}
