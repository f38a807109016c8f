/*
 * Store screen that sells two things: a one-time unlock of the selected content, keyed by that
 * content's key, and a subscription whose id comes from SubscriptionManager. startPurchase asks
 * billing for both ids with code 5767. PurchaseHandler receives the price reply under that code
 * and passes it to showPrices. Taps on the two buttons go through onClick to unlockContent (code
 * 8890) or subscribe (code 9538). A 9538 message enables the subscription, logs it and closes the
 * activity. Every other code is left to StoreHandler.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.subscription.SubscriptionManager;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Store screen offering either a one-time unlock of the current content
 * or a monthly subscription.
 */
public class SubscriptionStoreController extends StoreController {
    /**
     * The tag uses StoreActivity's class name, so this controller's log entries appear under that
     * activity's name.
     */
    private static final String TAG = StoreActivity.class.getName();
    /**
     * Set in startPurchase; PurchaseHandler also uses it as the Bundle key for the subscription
     * price.
     */
    private String subscriptionId;
    /**
     * Kept from showPrices so that logPurchase can record the price that was shown.
     */
    private String subscriptionPrice;
    private TextView subscribeTitle;
    private Button subscribeButton;
    private TextView unlockTitle;
    private Button unlockButton;
    private View orSeparator;

    /**
     * The handler keeps a reference to this controller, reads it back through storeRef and drops a
     * message when that returns null.
     */
    SubscriptionStoreController() {
        handler = new PurchaseHandler(this);
    }

    /**
     * An id already in ownedProducts shows "yes" on a green button instead of a price. A null or
     * empty subscription price hides the whole subscription block. showContent runs on every
     * path.
     */
    private void showPrices(String price, String subscriptionPrice) {
        this.priceLabel = price;
        this.subscriptionPrice = subscriptionPrice;
        if (ownedProducts.contains(productId)) {
            unlockButton.setText(R.string.yes);
            unlockButton.setBackgroundResource(R.drawable.button_store_green);
        } else {
            unlockButton.setText(this.priceLabel);
        }
        // Ownership is checked against the purchased subscription id from SubscriptionManager, not
        // against subscriptionId.
        if (ownedProducts.contains(SubscriptionManager.getPurchasedSubscriptionId())) {
            subscribeButton.setText(R.string.yes);
            subscribeButton.setBackgroundResource(R.drawable.button_store_green);
        } else if (this.subscriptionPrice != null && this.subscriptionPrice.length() > 0) {
            // For example, a price of "2.99" shows as "2.99 $/m" in debug mode and as "2.99/m"
            // otherwise.
            String suffix = activity.isDebugMode() ? " $/m" : "/m";
            subscribeButton.setText(this.subscriptionPrice + suffix);
            // The text size is 14 on phones and 27 on other devices.
            subscribeButton.setTextSize(DisplayUtils.isPhone() ? 14.0F : 27.0F);
        } else {
            hideSubscription();
        }
        showContent();
    }

    /**
     * An owned product is unlocked directly and the store closes without billing. Otherwise a
     * purchase starts with request code 8890, and trackPurchaseStarted runs only if billing accepted
     * it. Any exception ends as a toast and a log entry.
     */
    private void unlockContent() {
        if (activity.isDebugMode()) {
            Toast.makeText(activity, "Product Id: " + productId, Toast.LENGTH_SHORT).show();
        }
        try {
            if (ownedProducts.contains(productId)) {
                // Unlocks the items of the selected content, the same content whose key
                // startPurchase stored as productId.
                ContentHelper.markContentItemsUnlocked(activity, new DownloadDao(activity).findSelected());
                activity.finish();
            } else if (billing.purchaseProduct(productId, 8890)) {
                trackPurchaseStarted();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
            Logger.error(TAG, "Error while unlock or purchase content", e);
        }
    }

    /**
     * Handles the subscription the same way unlockContent handles the unlock. An owned
     * subscription is enabled locally and the store closes. Otherwise billing is asked to buy
     * subscriptionId with code 9538, the code that PurchaseHandler treats as a finished
     * subscription.
     */
    private void subscribe() {
        if (activity.isDebugMode()) {
            Toast.makeText(activity, "Product Id: " + subscriptionId, Toast.LENGTH_SHORT).show();
        }
        try {
            if (ownedProducts.contains(SubscriptionManager.getPurchasedSubscriptionId())) {
                SubscriptionManager.enableSubscription(activity);
                activity.finish();
            } else if (billing.purchaseProduct(subscriptionId, 9538)) {
                trackPurchaseStarted();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
            Logger.error(TAG, "Error while subscribing content", e);
        }
    }

    /**
     * Leaves only the unlock offer on screen. attach calls this when fewer than two contents
     * exist, and showPrices calls it when there is no subscription price.
     */
    private void hideSubscription() {
        subscribeButton.setVisibility(View.GONE);
        subscribeTitle.setVisibility(View.GONE);
        orSeparator.setVisibility(View.GONE);
    }

    @Override
    public void attach(StoreActivity activity) {
        // The layout is set before super.attach, so the views looked up afterwards exist in it.
        activity.setContentView(R.layout.activity_store_subscription);
        super.attach(activity);
        DownloadDao contentDao = new DownloadDao(activity);
        String string = activity.getString(R.string.unlock_content);
        // Tablets join the label and the content name with a space; other devices put the name on
        // a new line. The result is then upper-cased using the locale from FeatureFlags.
        String text = string + (DisplayUtils.isTablet() ? " " : "\n") + contentDao.findSelected().getName();
        unlockTitle.setText(text.toUpperCase(FeatureFlags.getLocale()));
        unlockButton.setOnClickListener(this);
        // The subscription is only offered when more than one content exists.
        if (contentDao.countAll() < 2) {
            hideSubscription();
        } else {
            String subscribeText = activity.getString(R.string.subscribe_application);
            subscribeTitle.setText(subscribeText.toUpperCase(FeatureFlags.getLocale()));
            subscribeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        unlockTitle = (TextView) activity.findViewById(R.id.textViewUnLockThemeChapters);
        unlockButton = (Button) activity.findViewById(R.id.buttonUnlockAllThemeChapters);
        subscribeTitle = (TextView) activity.findViewById(R.id.textViewUnLockAllTheme);
        subscribeButton = (Button) activity.findViewById(R.id.buttonUnlockAllTheme);
        orSeparator = activity.findViewById(R.id.imageViewOr);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        unlockButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void resume() {
        super.resume();
        // The title typefaces are applied again on every resume.
        unlockTitle.setTypeface(FontUtils.getTitleTypeface());
        subscribeTitle.setTypeface(FontUtils.getTitleTypeface());
    }

    @Override
    protected void startPurchase() {
        // Both ids must be set here before the 5767 reply arrives, because PurchaseHandler reads
        // the two prices from the reply Bundle using these ids as keys.
        productId = new DownloadDao(activity).findSelected().getKey();
        subscriptionId = SubscriptionManager.getSubscriptionId();
        // If the two ids were equal, the set would hold only one entry and both prices would be
        // read from the same key.
        Set<String> ids = new HashSet<>(2);
        ids.add(subscriptionId);
        ids.add(productId);
        // Request code 5767 matches the price case in PurchaseHandler.
        billing.purchaseSet(ids, 5767);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for the base store's own views; the view id then picks which
        // offer to act on.
        super.onClick(view);
        if (view.getId() == R.id.buttonUnlockAllThemeChapters) {
            unlockContent();
        } else if (view.getId() == R.id.buttonUnlockAllTheme) {
            subscribe();
        }
    }

    protected static class PurchaseHandler extends StoreHandler {
        public PurchaseHandler(SubscriptionStoreController controller) {
            super(controller);
        }

        @Override
        public void handleMessage(Message message) {
            SubscriptionStoreController controller = (SubscriptionStoreController) storeRef.get();
            if (controller != null) {
                Activity activity = controller.activity;
                Bundle data = message.getData();
                switch (message.what) {
                    // Prices of the unlock and subscription products
                    case 5767:
                        // The unlock price is stored under productId and the subscription price
                        // under subscriptionId.
                        controller.showPrices(data.getString(controller.productId),
                                data.getString(controller.subscriptionId));
                        break;
                    // Subscription purchase completed
                    case 9538:
                        SubscriptionManager.enableSubscription(activity);
                        // Logs the purchase data stored under the key "9538", together with the
                        // subscription id, the application name and the price that showPrices
                        // kept.
                        controller.billing.logPurchase("Subscription", data.getString(String.valueOf(9538)),
                                controller.subscriptionId,
                                FeatureFlags.getString(activity, FeatureFlags.StringSetting.APPLICATION_NAME),
                                controller.subscriptionPrice);
                        controller.trackPurchaseOk();
                        activity.finish();
                        break;
                    default:
                        super.handleMessage(message);
                        break;
                }
            }
        }
    }
}
