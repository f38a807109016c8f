// Stand-in for the Play licensing library (LVL): what a policy hides its stored answers with.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
