/*
 * Swipe handler for an ExerciseFragment: outside test mode a right swipe hides the lesson, and in
 * test mode a left swipe shows it, each with a click sound. All four callbacks return true whether
 * or not anything changed.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.SwipeTouchListener;

class GameInputCallback extends SwipeTouchListener {

    final ExerciseFragment owner;

    GameInputCallback(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSwipeUp() {
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        if (!owner.testMode) {
            SoundPlayer.playSound(owner.getActivity(), R.raw.click);
            owner.setLessonHidden(true);
        }
        return true;
    }

    @Override
    public boolean onSwipeLeft() {
        if (owner.testMode) {
            SoundPlayer.playSound(owner.getActivity(), R.raw.click);
            owner.setLessonHidden(false);
        }
        return true;
    }

    @Override
    public boolean onSwipeDown() {
        return true;
    }
}
