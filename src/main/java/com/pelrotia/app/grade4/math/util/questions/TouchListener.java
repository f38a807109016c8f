package com.pelrotia.app.grade4.math.util.questions;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class TouchListener implements View.OnTouchListener {

    final DecimalKeyboard keyboard;

    TouchListener(DecimalKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Attached only to EditText fields. The field still handles the touch itself, so cursor,
        // focus and click still happen; only the system keyboard is prevented from opening.
        EditText edittext = (EditText) v;
        int inType = edittext.getInputType();       // Backup the input type
        edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
        edittext.onTouchEvent(event);               // Let the field handle the touch
        edittext.setInputType(inType);              // Restore input type
        return true; // Consume touch event
    }
}
