/*
 * Runnable that shows the owner's progress points through imageView, then starts the countdown in
 * test mode and stops it otherwise.
 */
package com.pelrotia.app.grade4.math.screens;

class GameStartRunnable implements Runnable {

    final ExerciseFragment owner;

    GameStartRunnable(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.imageView.showPoints(owner.progress, false);
        if (!owner.testMode) {
            owner.stopCountdown();
        } else {
            owner.startCountdown();
        }
    }
}
