/*
 * Key listener for an ExerciseFragment view that reports every key event as handled, so no key
 * reaches later handlers.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.KeyEvent;
import android.view.View;

class ConsumeKeyListener implements View.OnKeyListener {

    final ExerciseFragment owner;

    ConsumeKeyListener(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return true; // consume events
    }
}
