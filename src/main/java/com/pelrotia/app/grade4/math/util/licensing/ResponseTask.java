/*
 * Applies one license-server response, but only if its validator is still among the checker's
 * in-progress checks, so a response arriving after a timeout has removed that validator is
 * ignored.
 */
package com.pelrotia.app.grade4.math.util.licensing;

import com.pelrotia.app.grade4.math.util.Logger;

class ResponseTask implements Runnable {
	final LicenseChecker.ResponseHandler handler;
	final int responseCode;
	final String signedData;
	final String signature;

	ResponseTask(
			final LicenseChecker.ResponseHandler handler,
			final int responseCode,
			final String signedData,
			final String signature
	) {
		this.handler = handler;
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public void run() {
		Logger.debug("LicenseChecker", "Received response.");
		// See if we were expecting this response, ie. its in checksInProgress.
		if (handler.checker.checksInProgress.contains(handler.validator)) {
			handler.clearTimeout();
			handler.validator.verify(handler.checker.context, responseCode, signedData, signature);
			// Removing the validator means any repeated response for it fails the contains check
			// above and is skipped.
			LicenseChecker.removeValidator(handler.checker, handler.validator);
		}
	}
}
