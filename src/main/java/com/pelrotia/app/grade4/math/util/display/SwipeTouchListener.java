package com.pelrotia.app.grade4.math.util.display;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade4.math.util.Logger;

/**
 * {@link SwipeTouchListener} detects swipe effects upper, down, left and right
 */
public class SwipeTouchListener
    implements View.OnTouchListener {

    /**
     * String containing the tag name of this class
     */
    private static final String logTag = SwipeTouchListener.class.getName();

    /**
     * {@link GestureDetector} using a {@link SwipeGestureListener} in charge
     * of detecting swipe effects
     */
    private final GestureDetector gestureDetector = new GestureDetector(
            new SwipeGestureListener());


    /**
     * Indicates if a swipe up effect was performed or not
     * 
     * @return a boolean value of {@code true} if a swipe up effect was
     *         performed or {@code false} otherwise
     */
    public boolean onSwipeUp() {
        // Subclasses override these hooks and return true to consume the fling. The default false
        // leaves the event unconsumed.
        return false;
    }


    /**
     * Indicates if a swipe right effect was performed or not
     * 
     * @return a boolean value of {@code true} if a swipe right effect was
     *         performed or {@code false} otherwise
     */
    public boolean onSwipeRight() {
        return false;
    }


    /**
     * Indicates if a swipe left effect was performed or not
     * 
     * @return a boolean value of {@code true} if a swipe left effect was
     *         performed or {@code false} otherwise
     */
    public boolean onSwipeLeft() {
        return false;
    }


    /**
     * Indicates if a swipe down effect was performed or not
     * 
     * @return a boolean value of {@code true} if a swipe down effect was
     *         performed or {@code false} otherwise
     */
    public boolean onSwipeDown() {
        return false;
    }


    /**
     * SimpleOnGestureListener.onDown returns false, so ACTION_DOWN is reported unconsumed here.
     * The rest of the gesture, and any fling, arrives only if the view itself consumes the down
     * event.
     */
    @Override
    public boolean onTouch(
        final View view,
        final MotionEvent motionEvent
    ) {
        return gestureDetector.onTouchEvent(motionEvent);
    }


    /**
     * {@link SwipeGestureListener} overrides the methods to detect swipe up,
     * down, left and right effects
     */
    private final class SwipeGestureListener
        extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits are strict lower bounds, in pixels and in pixels per second. A 150 px
         * horizontal move at 80 px/s is not a swipe.
         */
        private static final int SWIPE_THRESHOLD = 100,
                        SWIPE_VELOCITY_THRESHOLD = 100;


        @Override
        public boolean onDown(final MotionEvent e) {
            return super.onDown(e);
        }


        @Override
        public boolean onFling(
            final MotionEvent e1,
            final MotionEvent e2,
            final float velocityX,
            final float velocityY
        ) {
            boolean result = false;
            // Any exception is logged and the fling is reported as not consumed.
            try {
                final float
                    diffY = e2.getY() - e1.getY(),
                    diffX = e2.getX() - e1.getX();

                // The dominant axis decides the direction; equal distances fall to the vertical
                // branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            result = onSwipeRight();
                        }
                        else {
                            result = onSwipeLeft();
                        }
                    }
                }
                else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a positive difference is a downward swipe.
                        if (diffY > 0) {
                            result = onSwipeDown();
                        }
                        else {
                            result = onSwipeUp();
                        }
                    }
                }
            }
            catch (final Exception exception) {
                Logger.error(logTag,
                        "boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)",
                        exception
                );
            }

            return result;
        }
    }
}
