/*
 * Lets the zoom-out button's touch listener call the owning LessonFragment's zoomOut.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class ZoomOutListener implements View.OnClickListener {
    final LessonFragment owner;

    ZoomOutListener(LessonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.zoomOut();
    }
}
