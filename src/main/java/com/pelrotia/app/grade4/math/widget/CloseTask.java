/*
 * Finishes the CloseableActivity held by a DelayedCloseTask, as the callback of its no-network
 * dialog.
 */
package com.pelrotia.app.grade4.math.widget;

class CloseTask implements Runnable {
	
	final DelayedCloseTask outerTask;
	
	CloseTask(DelayedCloseTask outerTask) {
		this.outerTask = outerTask;
	}
	
	@Override
	public void run() {
		outerTask.activity.finish();
	}
}
