// Stand-in for the Play licensing library (LVL): the obfuscator keyed by salt, package and device
// that a policy keeps its answers under; the stand-in policy keeps none.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
