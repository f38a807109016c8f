package com.pelrotia.app.grade4.math.util.licensing;

/**
 * Reasons given to LicenseCheckerCallback.dontAllow. A refusal by the licence server (561) is
 * handled apart; LICENSE_DENIED is the licensing library's retry answer once its retries are used
 * up, which the splash screen treats as a denied licence.
 */
public class LicenseCodes {

    public static final int LICENSE_DENIED = 0x123;
}
