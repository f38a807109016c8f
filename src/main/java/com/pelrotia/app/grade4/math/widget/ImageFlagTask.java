/*
 * Runnable that calls showRandomCheer on its ItoochImageView with the flag fixed at construction.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageFlagTask implements Runnable {
	
	final ItoochImageView imageView;
	final boolean flag;
	
	ImageFlagTask(ItoochImageView imageView, boolean flag) {
		this.imageView = imageView;
		this.flag = flag;
	}
	
	@Override
	public void run() {
		imageView.showRandomCheer(flag);
	}
}
