/*
 * Image view that can tint itself grey while pressed, which setFeedback can turn off.
 * applyDefaultTint sets a grayscale filter from ImageUtils. Any release or cancel with feedback
 * on, and any setClickable(false), clears whatever filter is set, including that grayscale one.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;

public class ImageViewColorFilter extends ImageView {

    private boolean feedbackEnabled = true;

    public ImageViewColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyTint() {
        setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
    }

    public void applyDefaultTint() {
        setColorFilter(ImageUtils.createGrayscaleFilter());
    }

    /*
     * ImageView wrapper that changes the image color on touch when feedback is enabled.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isClickable()) {
            // When not clickable, every event is consumed without calling super, so no tint, press
            // state or click happens.
            return true;
        }
        if (feedbackEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    applyTint();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing removes every colour filter, so a grayscale set by applyDefaultTint
                    // is also lost after a touch.
                    clearColorFilter();
                    break;

                default:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        if (!clickable) {
            // Drops a pressed tint that might otherwise stay, since later touches return before
            // reaching the clear in onTouchEvent.
            clearColorFilter();
        }
    }

    public void setFeedback(boolean enabled) {
        feedbackEnabled = enabled;
    }
}
