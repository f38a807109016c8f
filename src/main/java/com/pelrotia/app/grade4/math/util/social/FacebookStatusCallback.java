/*
 * Forwards every Facebook session status callback, unchanged, to the owning FacebookSharer's
 * onSessionStateChanged, where all share and permission handling happens.
 */
package com.pelrotia.app.grade4.math.util.social;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * @see com.facebook.Session.StatusCallback
 */
class FacebookStatusCallback implements Session.StatusCallback {
	final FacebookSharer sharer;

	FacebookStatusCallback(FacebookSharer sharer) {
		this.sharer = sharer;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		sharer.onSessionStateChanged(session, state, exception);
	}
}
