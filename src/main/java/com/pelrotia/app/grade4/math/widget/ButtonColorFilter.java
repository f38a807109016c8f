/*
 * Tints the button's background with a multiply colour filter while a touch is down and clears it
 * when the touch ends, while Button still handles the event.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.pelrotia.app.grade4.math.R;

public class ButtonColorFilter extends Button {

	public ButtonColorFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int filterColor = getResources().getColor(R.color.calculator_grey);
			getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
			break;

		// Cancel clears the tint too, so an interrupted touch does not leave the button looking
		// pressed.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getBackground().clearColorFilter();
			break;
		}
		return super.onTouchEvent(event);
	}
}
