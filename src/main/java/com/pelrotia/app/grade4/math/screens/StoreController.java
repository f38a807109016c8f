/*
 * Base of the store screens, driving a fixed sequence. attach connects AccessChecker with the
 * handler, finds views, binds listeners and 1250 ms later runs AccessCheckRunnable. That either
 * opens the market setup, rechecked in resume, or calls checkPurchaseState. checkPurchaseState
 * first restores owned products (reply 638) and then calls the subclass's startPurchase. Billing
 * replies come back as messages to StoreHandler or a subclass handler, and a completed purchase
 * unlocks the selected content and closes the activity.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Base controller of the store screen for paid activation
 */
public abstract class StoreController implements View.OnClickListener {
    
    private static final String LOG_TAG = StoreActivity.class.getName();
    protected ImageButton closeButton;
    protected ViewGroup textLayout;
    protected RelativeLayout topLayout;
    protected StoreActivity activity;
    protected AccessChecker billing;
    protected String productId;
    protected ProgressBar spinner;
    protected Set<String> ownedProducts;
    protected String priceLabel;
	protected StoreHandler handler;
	/**
	 * Set after launching the market intent; resume then either continues with checkPurchaseState
	 * or closes the store.
	 */
	protected boolean awaitingResult = false;
	
	private final BroadcastReceiver restoreReceiver = new StoreFinishReceiver(this);
	
	/**
	 * Flags are checked in order: subscription first, then full version, then remove ads, with
	 * content unlock as the fallback.
	 */
	public static StoreController createStore() {
		if (FeatureFlags.isSubscriptionMode()) {
			return new SubscriptionStoreController();
		} else if (FeatureFlags.isFullVersion()) {
			return new FullVersionStore();
		} else if (FeatureFlags.isRemoveAdsMode()){
			return new RemoveAdsStore();
		} else {
			return new ContentUnlockStore();
		}
	}
	
	public static void restorePurchases(Activity activity, Set<String> ownedItems) {
		restorePurchases(activity, ownedItems, true);
	}
	
	public static void restorePurchases(Activity activity, Set<String> ownedItems, boolean showResult) {
		new RestorePurchasesTask(activity, ownedItems, showResult).execute();
	}

	/**
	 * Updates content for appropriate feature mode
	 */
	private void completePurchase(String orderId) {
		Content selected = new DownloadDao(activity).findSelected();
		ContentHelper.markContentItemsUnlocked(activity, selected);
		BannerAds.recordAdShown(activity);
		String category = FeatureFlags.isEnabled(activity, FeatureFlags.FeatureFlag.SINGLE_CONTENT_MODE)
				? FeatureFlags.getString(activity, FeatureFlags.StringSetting.APPLICATION_NAME) : selected.getName();
		billing.logPurchase(FeatureFlags.isEnabled(activity, FeatureFlags.FeatureFlag.SINGLE_CONTENT_MODE) ? "App" : "Content",
						orderId, productId, category, priceLabel);
		trackPurchaseOk();
		activity.finish();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		//Returned from billing service so intercept initiating intent
		if (resultCode != Activity.RESULT_OK || !billing.handleResult(requestCode, data)) {
			trackPurchaseFailed();
			Logger.info(LOG_TAG, "onActivityResult: resultCode is " + resultCode);
		}
	}

	public void attach(StoreActivity storeActivity) {
		activity = storeActivity;
		// The handler must already exist, since subclasses create it in their constructors and
		// billing replies are sent to it.
		billing = AccessChecker.create(activity, handler);
		billing.connect();
		findViews();
		bindListeners();
		handler.postDelayed(new AccessCheckRunnable(this), 1250);
		BroadcastHelper.register(storeActivity, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED, restoreReceiver);
	}
	
	protected void trackEvent(String store) {
		AnalyticsHelper.sendButtonEvent(activity, "Unlock", "Unlock " + store);
	}

	protected void findViews() {
		closeButton = (ImageButton) activity.findViewById(R.id.close);
		spinner = (ProgressBar) activity.findViewById(R.id.loadingSpinner);
		textLayout = (ViewGroup) activity.findViewById(R.id.storeTextLayout);
		topLayout = (RelativeLayout) activity.findViewById(R.id.storeTopLayout);
	}
    
	protected void bindListeners() {
        closeButton.setOnClickListener(this);
    }

	public void resume() {
        // Without a pending market setup this does nothing; with one, a still unready billing
        // connection closes the store.
        if (awaitingResult) {
        	if (billing.isReady()) {
        		awaitingResult = false;
        		checkPurchaseState();
        	} else {
        		activity.finish();
        	}
        	
		}
	}
    
    void setupBilling() {
        Intent intent = NetworkUtils.getMarketIntent(activity);
		if (intent == null) {
			DialogHelper.showNoMarketDialog(activity, new FinishStoreRunnable(this));
		} else {
			activity.startActivity(intent);
			awaitingResult = true;
		}
    }
    
    void checkPurchaseState() {
		if (!NetworkUtils.isOnline(activity)) {
			DialogHelper.showNoNetworkDialog(activity, new FinishStoreOnFailRunnable(this));
		} else if (ownedProducts == null) {
			billing.restorePurchases();
		} else {
			startPurchase();
		}
    }
	
    protected void showContent() {
		// Subclasses call this once the price arrives; it also records the Click event.
		trackClick();
		spinner.setVisibility(View.GONE);
		textLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.VISIBLE);
	}

    protected abstract void startPurchase();

	public void release() {
		// Null checks cover controllers whose attach set neither field, such as FullVersionStore.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (billing != null) {
			billing.disconnect();
		}
		BroadcastHelper.unregister(activity, restoreReceiver);
	}
    
    protected void trackPurchaseStarted() {
    	trackEvent("Purchase go");
	}
    
    protected void trackClick() {
    	trackEvent("Click");
    }
	
    protected void trackPurchaseFailed() {
    	trackEvent("Purchase KO");
	}
    
    protected void trackPurchaseOk() {
    	trackEvent("Purchase OK");
    }
    
    @Override
    public void onClick(View view) {
        SoundPlayer.playSound(activity, R.raw.click);
		if (view.getId() == R.id.close) {
			activity.onBackPressed();
		}
    }
	
	protected static class StoreHandler extends Handler {
    	/**
    	 * A weak reference, so pending messages do not keep the controller alive; messages
    	 * arriving after it is collected are dropped.
    	 */
    	WeakReference<StoreController> storeRef;
    	
    	public StoreHandler(StoreController controller) {
    		storeRef = new WeakReference<StoreController>(controller);
		}
    	
		@Override
		public void handleMessage(Message message) {
			StoreController controller = storeRef.get();
			if (controller == null) {
				return;
			}
			Activity activity = controller.activity;
            Bundle data = message.getData();
            switch (message.what) {
            case 638:
                // owned products restored
                controller.ownedProducts = (Set<String>) data.getSerializable("");
                // A null set ends the store; a set, even an empty one, resumes the check so
                // startPurchase runs.
                if (controller.ownedProducts == null) {
                	activity.finish();
                } else {
                	controller.checkPurchaseState();
                }
                break;
            case 8890:
                // purchase done
                String orderId = data.getString(String.valueOf(message.what));
                controller.completePurchase(orderId);
                break;
            default:
                // Any code not handled here or in a subclass handler is treated as an error and
                // closes the store.
                Toast.makeText(activity, "An error occured, try again", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
		}
    }
}
