// Stand-in for the legacy AdMob mediation API: the request handed to a custom event.
package com.google.ads.mediation;

public final class MediationAdRequest {
}
