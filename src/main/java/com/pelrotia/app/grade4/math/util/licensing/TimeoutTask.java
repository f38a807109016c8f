/*
 * Runs when a license check's wait runs out: it tells the checker about the timeout for the
 * handler's validator, then removes that validator from the checker's in-progress checks.
 */
package com.pelrotia.app.grade4.math.util.licensing;

import com.pelrotia.app.grade4.math.util.Logger;

class TimeoutTask implements Runnable {
	final LicenseChecker.ResponseHandler handler;
	final LicenseChecker checker;

	TimeoutTask(final LicenseChecker.ResponseHandler handler, final LicenseChecker checker) {
		this.handler = handler;
		this.checker = checker;
	}

	@Override
	public void run() {
		Logger.debug("LicenseChecker", "Check timed out.");
		handler.checker.handleTimeout(handler.validator);
		LicenseChecker.removeValidator(handler.checker, handler.validator);
	}
}
