/*
 * Click handler that hides the lesson only outside test mode, while the question counter is
 * visible and the ticker image is invisible; any other click does nothing.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {

    final ExerciseFragment owner;

    ShowPanelClickListener(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!owner.testMode
                && owner.questionCounter.getVisibility() == View.VISIBLE
                && owner.tickerImage.getVisibility() == View.INVISIBLE) {
            owner.setLessonHidden(true);
        }
    }
}
