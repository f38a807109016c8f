// Stand-in for Google Play in-app billing, the Play Store's billing service on the device. That
// service can't be had here, so this one answers unpaid: no product is owned, a price query gets
// "N/A" for each product, and every purchase ends as cancelled by the user. Only tests may make it
// paid (setPaid, package-private): then purchases complete and what was bought stays owned.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String ORDER_ID = "ORDER_ID";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final String NO_PRICE = "N/A";

    private static boolean paid = false;
    private static final Set<String> purchases = new HashSet<String>();

    public InAppBillingService(Context context) {
    }

    public boolean isBillingSupported() {
        return true;
    }

    public List<String> getPurchases() {
        synchronized (purchases) {
            return new ArrayList<String>(purchases);
        }
    }

    public Bundle getPrices(Collection<String> productIds) {
        Bundle prices = new Bundle();
        for (String productId : productIds) {
            prices.putString(productId, NO_PRICE);
        }
        return prices;
    }

    public Bundle buy(String productId) {
        Bundle answer = new Bundle();
        synchronized (purchases) {
            if (!paid) {
                answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
                return answer;
            }
            purchases.add(productId);
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putString(PRODUCT_ID, productId);
        answer.putString(ORDER_ID, UUID.randomUUID().toString());
        return answer;
    }

    /** For tests only: true lets purchases complete; false also forgets what was bought. */
    static void setPaid(boolean paid) {
        synchronized (purchases) {
            InAppBillingService.paid = paid;
            if (!paid) {
                purchases.clear();
            }
        }
    }
}
