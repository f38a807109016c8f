/*
 * Runnable that calls showScoreFeedback on its ItoochImageView with the index fixed at
 * construction.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageIndexTask implements Runnable {
	
	final ItoochImageView imageView;
	final int index;
	
	ImageIndexTask(ItoochImageView imageView, int index) {
		this.imageView = imageView;
		this.index = index;
	}
	
	@Override
	public void run() {
		imageView.showScoreFeedback(index);
	}
}
