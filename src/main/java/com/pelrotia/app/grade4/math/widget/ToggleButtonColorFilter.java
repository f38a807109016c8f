/*
 * ToggleButton that darkens its background while pressed, multiplying it with calculator_grey on
 * ACTION_DOWN and clearing the filter on ACTION_UP or ACTION_CANCEL. Other actions leave it
 * unchanged, and super.onTouchEvent still runs, so toggling works as usual.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.pelrotia.app.grade4.math.R;

public class ToggleButtonColorFilter extends ToggleButton {

	public ToggleButtonColorFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int filterColor = getResources().getColor(R.color.calculator_grey);
			getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getBackground().clearColorFilter();
			break;
		}
		return super.onTouchEvent(event);
	}
}
