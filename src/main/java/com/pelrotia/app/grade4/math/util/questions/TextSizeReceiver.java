/*
 * Receiver for the text-size broadcast; it has ExerciseWebController apply the stored font size to
 * the WebView and then refresh the speech button.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TextSizeReceiver extends BroadcastReceiver {
    final ExerciseWebController controller;

    TextSizeReceiver(ExerciseWebController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.onFontSizeChanged();
    }
}
