/*
 * Applies each animation frame's value as the ExpandableLinearLayout's height in pixels; setting
 * the params back makes the layout remeasure. The animator must yield Integer values or the cast
 * fails.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ExpandableLinearLayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
	
	final ExpandableLinearLayout layout;
	
	ExpandableLinearLayoutHeightUpdater(ExpandableLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		Integer value = (Integer)animator.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
	    layoutParams.height = value;
	    layout.setLayoutParams(layoutParams);
	}
}
