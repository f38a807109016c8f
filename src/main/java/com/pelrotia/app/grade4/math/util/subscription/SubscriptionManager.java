package com.pelrotia.app.grade4.math.util.subscription;

import android.app.Activity;

import com.pelrotia.app.grade4.math.util.billing.AccessChecker;

/**
 * The subscription sold by the subscription store: it is the access product, so buying or
 * restoring it grants the app-wide access, and the splash check revokes it once it lapses.
 */
public class SubscriptionManager {

    public static String getSubscriptionId() {
        return AccessChecker.getProductId();
    }

    public static String getPurchasedSubscriptionId() {
        return AccessChecker.getProductId();
    }

    public static void enableSubscription(Activity activity) {
        AccessChecker.grantAccess(activity);
    }
}
