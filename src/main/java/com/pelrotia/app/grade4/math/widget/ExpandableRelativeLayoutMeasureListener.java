/*
 * Runs before the first draw and removes itself, so it runs once. It hides the
 * ExpandableRelativeLayout, measures it unconstrained to get its full content height and stores an
 * animator from 0 to that height in sizeAnimator, for example 0 to 240 px.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class ExpandableRelativeLayoutMeasureListener implements ViewTreeObserver.OnPreDrawListener {

	final ExpandableRelativeLayout layout;
	
	ExpandableRelativeLayoutMeasureListener(ExpandableRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onPreDraw() {

		layout.getViewTreeObserver().removeOnPreDrawListener(this);
		layout.setVisibility(View.GONE);

		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(widthSpec, heightSpec);

		layout.sizeAnimator = layout.createAnimator(0, layout.getMeasuredHeight());
		
		return true;
	}
}
