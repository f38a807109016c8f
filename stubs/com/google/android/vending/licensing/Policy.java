// Stand-in for the Play licensing library (LVL): the policy a licence check applies, and the
// reason given when a licence is refused.
package com.google.android.vending.licensing;

public interface Policy {

    /** The licence server refused the licence. */
    int NOT_LICENSED = 561;
}
