/*
 * Counts down a duration in steps of one second, showing the remainder as minutes and seconds.
 * start resets the elapsed time and posts TickRunnable, which re-posts itself every second; while
 * paused it keeps re-posting without counting. When the elapsed time equals the duration it stops,
 * plays the timeout sound and broadcasts TIMER_DID_END, the event PowerUpsLayout registers for.
 * The INTERSTITIAL_TOGGLE receiver is registered only while the view is attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.PowerAdEvent;
import com.pelrotia.app.grade4.math.util.SoundPlayer;

import java.util.concurrent.TimeUnit;

/**
 * A view to count down time
 */
public class TimerView extends TitleTextView {
    private final Handler handler;
    private final BroadcastReceiver interstitialReceiver;
    private int elapsedMs;
    private final TickRunnable tickRunnable;
    private int durationMs;
    /**
     * While true, ticks keep being scheduled but the elapsed time doesn't advance.
     */
    boolean paused = false;

    public TimerView(Context context, AttributeSet attributes) {
        super(context, attributes);
        tickRunnable = new TickRunnable();
        handler = new Handler();
        interstitialReceiver = new TimerDisplayReceiver(this);
    }

    /**
     * 65000 ms formats as 1:05; single-digit seconds get a leading zero and negative seconds show
     * as 00.
     */
    private String formatTime(int milliseconds) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(minutes);
        return minutes + ":" + (seconds < 10 ? "0" + (seconds < 0 ? "0" : seconds) : Long.toString(seconds));
    }

    private void onFinished() {
        stop();
        SoundPlayer.playSound(getContext(), R.raw.timeout);
        BroadcastHelper.sendEvent(getContext(), AppEvent.TIMER_DID_END);
    }

    private void applyActiveColor() {
        setTextColor(getResources().getColor(R.color.white));
    }

    private String getRemainingString() {
        return formatTime(getRemainingTime());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void start(int durationInMillis) {
        durationMs = durationInMillis;
        elapsedMs = 0;
        // Clears any earlier tick loop before posting a new one. The first tick runs at once, so
        // start(3000) shows 0:03, then immediately 0:02, and finishes two seconds later.
        stop();
        showTime(durationMs);
        handler.post(tickRunnable);
    }

    public void applyInactiveColor() {
        setTextColor(getResources().getColor(R.color.gray));
    }

    public void showTime(int milliseconds) {
        applyActiveColor();
        setText(formatTime(milliseconds));

    }

    public int getDuration() {
        return durationMs;
    }

    public int getRemainingTime() {
        return durationMs - elapsedMs;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.register(getContext(), PowerAdEvent.INTERSTITIAL_TOGGLE, interstitialReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), interstitialReceiver);
    }

    /**
     * Changes the total without resetting the elapsed time, so the remaining time shifts by the
     * difference.
     */
    public void setDuration(int durationInMillis) {
        durationMs = durationInMillis;
    }

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            if (!paused) {
                elapsedMs += 1000;
                setText(getRemainingString());
                // The last tick shows the remaining time before finishing and doesn't repost.
                if (elapsedMs == durationMs) {
                    onFinished();
                    return;
                }
            }
            handler.postDelayed(this, 1000);
        }
    }
}
