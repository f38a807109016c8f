/*
 * Lets the zoom-in button's touch listener call the owning LessonFragment's zoomIn.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class ZoomInListener implements View.OnClickListener {
    final LessonFragment owner;

    ZoomInListener(LessonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.zoomIn();
    }
}
