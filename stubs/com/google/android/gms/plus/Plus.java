// Stand-in for the Google+ API of Google Play services: the names a GoogleApiClient is built with.
package com.google.android.gms.plus;

public final class Plus {

    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";

    private Plus() {
    }
}
