package com.pelrotia.app.grade4.math.util.licensing;

public class ObfuscationSalt {
	// Placeholder salt; replace with the app's own random bytes.
	public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, };
}
