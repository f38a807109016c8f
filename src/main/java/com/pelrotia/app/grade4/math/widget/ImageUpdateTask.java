/*
 * Runnable that calls showWait on its ItoochImageView.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageUpdateTask implements Runnable {
	
	final ItoochImageView imageView;
	
	ImageUpdateTask(ItoochImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public void run() {
		imageView.showWait();
	}
}
