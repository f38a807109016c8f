/*
 * Key listener that ExerciseWebController sets on its WebView, so that pressing Enter calls the
 * page's submitFreeAnswer function, the same call that submitFreeAnswer() makes.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener{
    final ExerciseWebController controller;

    EnterKeyListener(ExerciseWebController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event of Enter is acted on, so one press submits once; returning true
        // consumes it, and every other key event passes on to the WebView.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            controller.webView.loadUrl("javascript:submitFreeAnswer();");
            return true;
        }
        return false;
    }
}
