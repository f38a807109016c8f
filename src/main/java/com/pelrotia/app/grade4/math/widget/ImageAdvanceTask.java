/*
 * Runnable that calls showLaurel on its ItoochImageView when run.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageAdvanceTask implements Runnable {

    final ItoochImageView imageView;

    ImageAdvanceTask(ItoochImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.showLaurel();
    }
}
