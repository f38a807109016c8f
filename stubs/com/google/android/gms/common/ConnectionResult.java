// Stand-in for Google Play services: the outcome of a failed connection of a GoogleApiClient.
package com.google.android.gms.common;

public final class ConnectionResult {
}
