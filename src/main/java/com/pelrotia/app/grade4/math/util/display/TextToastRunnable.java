package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;

/**
 * Displays a text message from the main thread
 * 
 * @see ToastUtils#showToast(Context, String, int)
 */
final class TextToastRunnable implements Runnable {

	/**
	 * Carries text that is already resolved; duration is the timeout in milliseconds.
	 */
	TextToastRunnable(
		final Context context,
		final String text,
		final int duration
	)
	{
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	@Override
	public void run() {
		ToastUtils.showToastNow( context, text, duration );
	}

	final Context context;
	final String text;
	final int duration;
}
