/*
 * On every frame of the settings animation, scrolls the menu's scroll view so that the settings
 * button sits at the top.
 */
package com.pelrotia.app.grade4.math.screens;

import android.animation.ValueAnimator;

class ScrollToSettingsListener implements ValueAnimator.AnimatorUpdateListener {

	final MenuFragment fragment;

	ScrollToSettingsListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		fragment.scrollView.scrollTo(0, fragment.settingsButton.getTop());
	}

}
