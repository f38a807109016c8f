/*
 * Runnable that the login screen's first submit posts at 625 ms. It attaches the fade-in animation
 * to the password field and makes the field visible.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;
import android.view.animation.Animation;

class PasswordRevealer implements Runnable {

	final LoginFragment fragment;
	final Animation animation;

	PasswordRevealer(LoginFragment fragment, final Animation animation) {
		this.fragment = fragment;
		this.animation = animation;
	}

	public void run() {
		fragment.passwordField.setAnimation(animation);
		fragment.passwordField.setVisibility(View.VISIBLE);
	}
}
