/*
 * Shows the decimal keyboard on a tap, passing the view so that the system soft input is hidden.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.view.View;

class ClickListener implements View.OnClickListener {

    final DecimalKeyboard keyboard;

    ClickListener(DecimalKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        keyboard.showKeyboard(v);
    }
}
