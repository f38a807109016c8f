/*
 * Runs on the view's thread: finishes any pending hide of the ItoochImageView, then schedules its
 * timers again.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageRotateTask implements Runnable {
	
	final ImageRotateTimerTask timerTask;
	
	ImageRotateTask(ImageRotateTimerTask timerTask) {
		this.timerTask = timerTask;
	}
	
	@Override
	public void run() {
		timerTask.imageView.finishPendingHide();
		timerTask.imageView.scheduleTimers();
	}
}
