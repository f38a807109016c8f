/*
 * Image button with a transparent background that darkens its image with a grey MULTIPLY filter
 * while pressed. The filter is cleared on release or cancel.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.pelrotia.app.grade4.math.R;

public class ImageButtonColorFilter extends ImageButton {

    public ImageButtonColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /*
     * ImageButton wrapper that changes the image color on touch.
     * The color filter is cleared whenever an action ending the touch is received.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }

        // Filtering happens before delegating, so the normal press and click handling of
        // ImageButton still runs for every event.
        return super.onTouchEvent(event);
    }
}
