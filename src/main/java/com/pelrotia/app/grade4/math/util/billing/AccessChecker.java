package com.pelrotia.app.grade4.math.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.InAppBillingService;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Google Play in-app billing for the stores, the menu and the splash screen, and the app-wide
 * access that the access product buys. Answers reach the caller's handler with msg.what set to
 * the request: 638 owned products (a Set under ""), 5767 prices (keyed by product id), a
 * purchase's own code (its order id under the code), 82736 no result.
 */
public class AccessChecker {

    private static final int OWNED_PRODUCTS = 638;
    private static final int NO_RESULT = 82736;
    private static final String PRODUCT_ID = "com.pelrotia.app.grade4.math.access";
    private static final String PREFERENCES = "access";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Whether the access product is owned; null until the store has answered.
     */
    public static volatile Boolean accessGranted = null;

    private final Activity activity;
    private final Handler handler;
    private InAppBillingService service;
    private int purchaseRequest = 0;

    private AccessChecker(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public static AccessChecker create(Activity activity, Handler handler) {
        return new AccessChecker(activity, handler);
    }

    public static AccessChecker getInstance(Activity activity, Handler handler) {
        return create(activity, handler);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        accessGranted = preferences.contains("granted") ? preferences.getBoolean("granted", false) : null;
    }

    /**
     * Whether the device can buy in-app products.
     */
    public static boolean hasAccess(Context context) {
        return new InAppBillingService(context).isBillingSupported();
    }

    public static boolean canPurchase(Activity activity) {
        return hasAccess(activity);
    }

    public static boolean isAvailable(Activity activity) {
        return hasAccess(activity);
    }

    public static String getProductId() {
        return PRODUCT_ID;
    }

    public static void grantAccess(Activity activity) {
        setAccess(activity, true);
    }

    public static void restoreAccess(Activity activity) {
        setAccess(activity, true);
    }

    /**
     * An access that was granted and is no longer owned is marked expired.
     */
    public static void revokeAccess(Activity activity) {
        setAccess(activity, false);
    }

    private static synchronized void setAccess(Context context, boolean granted) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (!granted && Boolean.TRUE.equals(accessGranted)) {
            editor.putBoolean("expired", true);
        }
        editor.putBoolean("granted", granted).putLong("checked", System.currentTimeMillis()).commit();
        accessGranted = granted;
    }

    /**
     * Forgets the access until the store answers again.
     */
    public static synchronized void clear(Activity activity) {
        preferences(activity).edit().remove("granted").remove("checked").commit();
        accessGranted = null;
    }

    /**
     * A purchase was launched and its result never came back.
     */
    public static boolean isPending(Activity activity) {
        return preferences(activity).getBoolean("pending", false);
    }

    public static boolean isExpired(Activity activity) {
        return preferences(activity).getBoolean("expired", false);
    }

    public static void acknowledge(Activity activity) {
        preferences(activity).edit().remove("pending").remove("expired").commit();
    }

    /**
     * Days since the store last told whether the access product is owned (all the days since 1970
     * when it never did).
     */
    public long getTimeRemaining() {
        return (System.currentTimeMillis() - preferences(activity).getLong("checked", 0L)) / DAY;
    }

    public void connect() {
        if (service == null) {
            service = new InAppBillingService(activity);
        }
    }

    public void start() {
        connect();
    }

    public void acquire() {
        connect();
    }

    public void disconnect() {
        service = null;
    }

    public void release() {
        disconnect();
    }

    public boolean isReady() {
        return service != null && service.isBillingSupported();
    }

    public boolean isAvailable() {
        return isReady();
    }

    public void restorePurchases() {
        if (!isReady()) {
            reply(NO_RESULT, null);
            return;
        }
        Bundle data = new Bundle();
        data.putSerializable("", new HashSet<String>(service.getPurchases()));
        reply(OWNED_PRODUCTS, data);
    }

    public void queryPurchases() {
        restorePurchases();
    }

    public void startPurchase() {
        restorePurchases();
    }

    /**
     * Asks the prices of the products; they come back under the request code.
     */
    public void purchaseSet(Set<String> productIds, int requestCode) {
        if (!isReady()) {
            reply(NO_RESULT, null);
            return;
        }
        reply(requestCode, service.getPrices(productIds));
    }

    /**
     * Starts the purchase; the order id comes back under the request code, or no result when the
     * purchase does not complete.
     */
    public boolean purchaseProduct(String productId, int requestCode) {
        if (!isReady()) {
            return false;
        }
        purchaseRequest = requestCode;
        preferences(activity).edit().putBoolean("pending", true).commit();
        Intent result = new Intent().putExtras(service.buy(productId));
        if (!handleResult(requestCode, result)) {
            reply(NO_RESULT, null);
        }
        return true;
    }

    public boolean handleResult(int requestCode, Intent data) {
        if (data == null || requestCode != purchaseRequest) {
            return false;
        }
        purchaseRequest = 0;
        preferences(activity).edit().remove("pending").commit();
        if (data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) != InAppBillingService.RESULT_OK) {
            return false;
        }
        Bundle order = new Bundle();
        order.putString(String.valueOf(requestCode), data.getStringExtra(InAppBillingService.ORDER_ID));
        reply(requestCode, order);
        return true;
    }

    public void logPurchase(String type, String orderId, String productId, String category, String price) {
        AnalyticsHelper.sendEvent(activity, "Purchase " + type, productId, category + " / " + price + " / " + orderId);
    }

    private void reply(int what, Bundle data) {
        Message message = handler.obtainMessage(what);
        if (data != null) {
            message.setData(data);
        }
        handler.sendMessage(message);
    }
}
