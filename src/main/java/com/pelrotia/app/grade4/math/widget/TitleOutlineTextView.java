/*
 * TextView that draws its text twice in each onDraw: first stroked in outlineColor at
 * outlineWidth, then filled in the default text color, which gives an outline. The drawingOutline
 * flag blocks the invalidate calls that setTextColor makes during onDraw, so drawing does not
 * schedule another draw.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pelrotia.app.grade4.math.R;

public class TitleOutlineTextView extends TitleTextView {
	
	private final int outlineColor;
	private final float outlineWidth;
	
	private boolean drawingOutline = false;
	
	public TitleOutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleOutlineTextView);
		// Styleable indices 0 and 1 give the color and width; missing attributes fall back to
		// black and tutoTextOutlineWidth.
		outlineColor = array.getColor(0, getContext().getResources().getColor(R.color.black));
		outlineWidth = array.getDimension(1, getContext().getResources().getDimension(R.dimen.tutoTextOutlineWidth));
		array.recycle();
	}
	
	@Override
	public void invalidate() {
		if (!drawingOutline) {
			super.invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		drawingOutline = true;
		
		ColorStateList textColor = getTextColors();
		int color = textColor.getDefaultColor();
		
		setTextColor(outlineColor);
		getPaint().setStrokeWidth(outlineWidth);
		getPaint().setStyle(Paint.Style.STROKE);
		super.onDraw(canvas);
		setTextColor(color);
		getPaint().setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
		
		drawingOutline = false;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Pads the text with a space on each side.
		super.setText(" "+text+" ", type);
	}
}
