// Stand-in for the Play licensing library (LVL): the policy that follows the licence server's
// answers; the stand-in server always refuses, so there is no grant to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
