/*
 * Keeps the button background in step with whether the current user has power-ups left. It reads
 * the user from UserDao on construction and again on POWER_ACTIVATED broadcasts received while the
 * button is attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;

/**
 * Home screen button whose background reflects the current user's power-up state.
 */
public class PowerUpButton extends ButtonColorFilter {

	private final BroadcastReceiver powerReceiver = new PowerUpButtonReceiver(this);
	/**
	 * Field initializers run after super(), so getContext is already set and the repository exists
	 * before the constructor calls refreshBackground.
	 */
	private final UserDao repository = new UserDao(getContext());

	public PowerUpButton(Context context) {
		this(context, null);
	}

	public PowerUpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshBackground();
	}

	final void refreshBackground() {
		final Lifelines user = repository.getCurrentUser();
		// With no current user the background is left unchanged.
		if (user != null) {
			setBackgroundResource(user.hasAnyRemaining() ? R.drawable.button_home_power
					: R.drawable.button_home_power_none);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is registered on attach and unregistered on detach, so it lasts no longer
		// than the window attachment.
		BroadcastHelper.register(getContext(), BroadcastHelper.PowerAdEvent.POWER_ACTIVATED,
				powerReceiver);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BroadcastHelper.unregister(getContext(), powerReceiver);
	}
}
