package com.pelrotia.app.grade4.math.util.licensing;

import android.app.Activity;
import android.provider.Settings;

import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseManager {

	private static final String logTag = LicenseManager.class.getName();
	private final Activity activity;
	private final LicenseChecker checker;


	public LicenseManager(final Activity activity) {
		this.activity = activity;

		if(FeatureFlags.isEnabled(activity, FeatureFlags.FeatureFlag.LICENSING_ENABLED) &&
				!Preferences.getInstance(activity).getBoolean(Preferences.PrefKey.APPLICATION_ACCESS_CHECKED, false)) {
			final String deviceId = Settings.Secure.
					getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);

			final AESObfuscator obfuscator = new AESObfuscator(ObfuscationSalt.SALT, activity.getPackageName(), deviceId);

			checker = new LicenseChecker(
					activity, new ServerManagedPolicy(activity, obfuscator), "BASE64_PUBLIC_KEY_PLACEHOLDER");
		} else {
			checker = null;
		}
	}

	public void destroy() {
		if(checker != null) {
			checker.onDestroy();
		}
	}

	public boolean checkLicense(final LicenseCheckerCallback licenseCheckerCallback) {
		if(checker != null) {
			checker.checkAccess(licenseCheckerCallback);
			return true;
		}

		// Returns false when no checker was built, meaning the callback will not be invoked by
		// this call.
		return false;
	}
}
