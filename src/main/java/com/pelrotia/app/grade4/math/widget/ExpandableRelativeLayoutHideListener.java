/*
 * Sets the ExpandableRelativeLayout to GONE when its animation ends. Cancel, repeat and start do
 * nothing, so a cancelled animation leaves its visibility unchanged.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.Animator;
import android.view.View;

class ExpandableRelativeLayoutHideListener implements Animator.AnimatorListener {

	final ExpandableRelativeLayout layout;
	
	ExpandableRelativeLayoutHideListener(ExpandableRelativeLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}
}
