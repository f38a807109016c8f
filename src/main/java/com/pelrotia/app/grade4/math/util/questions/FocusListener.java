/*
 * Records the time of each focus change, then shows the keyboard when focus is gained and closes
 * it, with a downward scroll, when focus is lost.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.view.View;

class FocusListener implements View.OnFocusChangeListener {

    final DecimalKeyboard keyboard;

    FocusListener(DecimalKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        keyboard.lastFocusTime = System.currentTimeMillis();
        if (hasFocus) {
            keyboard.showKeyboard(v);
        } else {
            keyboard.close();
        }
    }
}
