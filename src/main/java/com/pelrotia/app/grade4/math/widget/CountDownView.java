package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

/**
 * The "3, 2, 1" overlay shown before a test starts. It also flashes the name of a power-up when one
 * is activated.
 */
public class CountDownView extends TextView {

    public interface CountDownListener {
        void onCountDownFinished(CountDownView view);

        void onPowerUpUsed(CountDownView view, PowerUpManager.PowerUp powerUp);
    }

    private static final int COUNT_FROM = 3;

    CountDownListener listener;
    final View container;
    private final Handler handler = new Handler();
    private final BroadcastReceiver powerReceiver = new CountDownReceiver(this);
    private final TickRunnable tick = new TickRunnable();
    private int remaining;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = this;
    }

    public void setOnCountDownDelegate(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starting counts down from 3, one step a second; stopping hides the view and ends the count at
     * once, so the listener starts without a countdown (practice mode).
     */
    public void setRunning(boolean running) {
        handler.removeCallbacksAndMessages(null);
        if (running) {
            remaining = COUNT_FROM;
            setVisibility(View.VISIBLE);
            handler.post(tick);
        } else {
            hide();
            if (listener != null) {
                listener.onCountDownFinished(this);
            }
        }
    }

    /**
     * Stops the count where it is; the listener is not called.
     */
    public void pause() {
        handler.removeCallbacksAndMessages(null);
    }

    public void hide() {
        animate().cancel();
        setVisibility(View.INVISIBLE);
    }

    /**
     * Sets both the width and the height of the view; -1 fills the parent.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        }
    }

    @SuppressWarnings("deprecation")
    public void setOverlay(Drawable overlay) {
        setBackgroundDrawable(overlay);
    }

    /**
     * Shows the message at fromScale and returns an animator, not yet started, towards toScale.
     */
    public ViewPropertyAnimator showMessage(float fromScale, float toScale, String message) {
        animate().cancel();
        setText(message);
        setAlpha(1.0f);
        setScaleX(fromScale);
        setScaleY(fromScale);
        setVisibility(View.VISIBLE);
        return animate().scaleX(toScale).scaleY(toScale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.register(getContext(), BroadcastHelper.PowerAdEvent.POWER_ACTIVATED, powerReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), powerReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            if (remaining > 0) {
                showMessage(2.0f, 1.0f, String.valueOf(remaining)).setDuration(500L).start();
                remaining--;
                handler.postDelayed(this, 1000L);
            } else {
                if (listener != null) {
                    listener.onCountDownFinished(CountDownView.this);
                }
                handler.post(new CountDownRunnable(CountDownView.this));
            }
        }
    }
}
