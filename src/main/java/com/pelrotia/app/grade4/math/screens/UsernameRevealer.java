/*
 * Runnable that the login screen's first submit posts at 125 ms. It attaches the fade-in animation
 * to the username field and makes the field visible.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;
import android.view.animation.Animation;

class UsernameRevealer implements Runnable {

	final LoginFragment fragment;
	final Animation animation;

	UsernameRevealer(LoginFragment fragment, final Animation animation) {
		this.fragment = fragment;
		this.animation = animation;
	}

	public void run() {
		fragment.usernameField.setAnimation(animation);
		fragment.usernameField.setVisibility(View.VISIBLE);
	}
}
