/*
 * Runnable that calls showPoints on its ItoochImageView with the index and animated flag captured
 * at construction, so both values are fixed when it runs later.
 */
package com.pelrotia.app.grade4.math.widget;

class ImageIndexUpdateTask implements Runnable {

    final ItoochImageView imageView;
    final int index;
    final boolean animated;

    ImageIndexUpdateTask(ItoochImageView imageView, int index, boolean animated) {
        this.imageView = imageView;
        this.index = index;
        this.animated = animated;
    }

    @Override
    public void run() {
        imageView.showPoints(index, animated);
    }
}
