/*
 * Fires on a java.util.Timer thread and posts an ImageRotateTask, so the view work runs on the
 * view's UI thread.
 */
package com.pelrotia.app.grade4.math.widget;

import java.util.TimerTask;

class ImageRotateTimerTask extends TimerTask {
	
	final ItoochImageView imageView;
	
	ImageRotateTimerTask(ItoochImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public void run() {
		imageView.post(new ImageRotateTask(this));
	}
}
