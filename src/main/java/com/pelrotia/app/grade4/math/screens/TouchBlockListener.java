/*
 * Touch listener that consumes every touch while the owner's lesson is hidden and lets touches
 * through otherwise, since returning true marks an event handled.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final ExerciseFragment owner;

    TouchBlockListener(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View v, final MotionEvent event) {
        return owner.lessonHidden;
    }
}
