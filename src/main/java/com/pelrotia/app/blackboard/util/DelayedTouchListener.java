package com.pelrotia.app.blackboard.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats a click while a view is held down: once at the touch, again after initialDelay, then
 * every repeatDelay until the finger is lifted. The touched view is passed on to the target.
 */
public class DelayedTouchListener implements View.OnTouchListener {

    private final int initialDelay;
    private final int repeatDelay;
    private final View.OnClickListener target;
    private final Handler handler = new Handler();
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            target.onClick(touchedView);
            handler.postDelayed(this, repeatDelay);
        }
    };

    public DelayedTouchListener(int initialDelay, int repeatDelay, View.OnClickListener target) {
        this.initialDelay = initialDelay;
        this.repeatDelay = repeatDelay;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeat);
                touchedView = view;
                view.setPressed(true);
                target.onClick(view);
                handler.postDelayed(repeat, initialDelay);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
            default:
                return false;
        }
    }
}
