/*
 * Applies the title typeface from FontUtils every time the view is attached to a window, replacing
 * any typeface set before attachment.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.display.FontUtils;

/**
 * A text view in the title typeface.
 */
public class TitleTextView extends TextView {

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setTypeface(FontUtils.getTitleTypeface());
	}
}
