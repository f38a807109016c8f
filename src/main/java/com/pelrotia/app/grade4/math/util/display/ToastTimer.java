package com.pelrotia.app.grade4.math.util.display;

import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Shows the given {@link Toast} on every tick and cancels it once the time
 * elapses
 */
final class ToastTimer extends CountDownTimer {

	ToastTimer(
		final long millisInFuture, 
		long countDownInterval, 
		final Toast toast
	) {
		super(millisInFuture, countDownInterval);
		this.toast = toast;
	}

	@Override
	public void onFinish() {
		toast.cancel();
	}
    
	@Override
	public void onTick(long millisUntilFinished) {
		// Showing the same toast on each tick keeps it visible past its short duration.
		toast.show();
	}

    final Toast toast;
}
