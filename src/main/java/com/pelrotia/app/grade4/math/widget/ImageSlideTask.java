package com.pelrotia.app.grade4.math.widget;

/**
 * Runs on the UI thread; hide comes before showWait.
 */
class ImageSlideTask implements Runnable {

	final ImageSlideTimerTask timerTask;

	ImageSlideTask(ImageSlideTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		timerTask.imageView.hide();
		timerTask.imageView.showWait();
	}
}
