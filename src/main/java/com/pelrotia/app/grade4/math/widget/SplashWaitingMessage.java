/*
 * Text view holding a list of 15 waiting-message string ids and a SplashMessageRotator runnable
 * that is posted on its own Handler. startRotation cancels anything pending before posting, so
 * repeated calls don't queue the runnable twice, and stopRotation drops every callback and message
 * on that handler.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.grade4.math.R;

/**
 * A text view showing waiting messages
 */
public class SplashWaitingMessage extends BrandedTextView {
    /**
     * Built without a Looper, so it runs on the thread that created the view.
     */
    final Handler handler;
    private final Runnable rotator;
    final static int[] waitingMessages = new int[]{R.string.itooch_waiting0, R.string.itooch_waiting1,
            R.string.itooch_waiting2, R.string.itooch_waiting3, R.string.itooch_waiting4, R.string.itooch_waiting5,
            R.string.itooch_waiting6, R.string.itooch_waiting7, R.string.itooch_waiting8, R.string.itooch_waiting9,
            R.string.itooch_waiting10, R.string.itooch_waiting11, R.string.itooch_waiting12, R.string.itooch_waiting13,
            R.string.itooch_waiting14};

    public SplashWaitingMessage(Context context, AttributeSet attributes) {
        super(context, attributes);
        handler = new Handler();
        rotator = new SplashMessageRotator(this);
    }

    public void startRotation() {
        stopRotation();
        handler.post(rotator);
    }

    public void stopRotation() {
        handler.removeCallbacksAndMessages(null);
    }
}
