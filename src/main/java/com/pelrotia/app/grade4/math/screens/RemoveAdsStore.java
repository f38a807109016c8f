/*
 * Store screen that sells ad removal as a single product whose id is the selected content's
 * category. It follows the base flow, but its own handler takes the price reply (5767) and the
 * purchase reply (1398571). It also takes the restored-purchases reply (638) when the user tapped
 * restore. Any owned product counts as ad removal already bought.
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
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;

import java.util.HashSet;
import java.util.Set;

/**
 * Modal screen which shows the in-app billing dialog for removing ads
 */
public class RemoveAdsStore extends StoreController implements View.OnClickListener {


	private static final String LOG_TAG4 = RemoveAdsStore.class.getName();
	/**
	 * Static, so it is shared by every instance; set by a tap on the restore label and cleared
	 * after the handler processes the next message.
	 */
	private static boolean restoreRequested = false;
	protected TextView adsLabel;
    protected Button removeAdsButton;
    private String adProductId;
    private String adPriceLabel;
	private TextView restoreLabel;
    
    public RemoveAdsStore() {
		handler = new RemoveAdsHandler(this);
	}
    
    protected static class RemoveAdsHandler extends StoreHandler {
    	
    	public RemoveAdsHandler(RemoveAdsStore store) {
    		super(store);
		}
    	
		@Override
		public void handleMessage(Message message) {
			RemoveAdsStore store = (RemoveAdsStore) storeRef.get();
			if (store == null) {
				return;
			}
			Bundle data = message.getData();
			Activity activity = store.activity;
            switch (message.what) {
            case 5767:
                // product price received
                store.applyAdPrice(data.getString(store.adProductId));
                break;
            case 1398571:
                // ads removal purchased
                store.completePurchase(data.getString(String.valueOf(1398571)));
                break;
            case 638:
            	// restore asked by the user, otherwise handled by the base store
            	if (restoreRequested) {
            		restorePurchases(activity, (Set<String>) data.getSerializable(""));
            		break;
            	}
            default: super.handleMessage(message);
            }
            // Reached after every handled message, including those passed to super, so the restore
            // flag lasts for one reply only; the early return above skips it.
            restoreRequested = false;
		}
    }

    /**
     * Handles the 1398571 reply, where key is the order id: it calls disableAds, unlocks the
     * selected content, logs the purchase with the ad price label and closes the store.
     */
    private void completePurchase(String key) {
    	disableAds();
		Content selected = new DownloadDao(activity).findSelected();
		ContentHelper.markContentItemsUnlocked(activity, selected);
		billing.logPurchase("Advertissement", key, adProductId, FeatureFlags.getDefaultCategory(), adPriceLabel);
		trackPurchaseOk();
		activity.finish();
    }

    private void applyAdPrice(String key) {
        adPriceLabel = key;
        // Unlike ContentUnlockStore this checks for any owned product, not one specific id.
        if (!ownedProducts.isEmpty()) {
            removeAdsButton.setText(R.string.yes);
            removeAdsButton.setBackgroundResource(R.drawable.button_store_green);
        } else {
            removeAdsButton.setText(adPriceLabel);
        }
        showContent();
    }

    private void attemptRemoveAds() {
    	if (activity.isDebugMode()) {
			Toast.makeText(activity, "Product Id: " + adProductId, Toast.LENGTH_SHORT).show();
		}
		try {
			// Owned: only calls disableAds and closes, without unlocking content as
			// completePurchase does; otherwise the reply arrives as 1398571 for this class's
			// handler.
			if (!ownedProducts.isEmpty()) {
		        disableAds();
				activity.finish();
			} else {
				boolean startedProductPurchase = billing.purchaseProduct(adProductId, 1398571);
				if (startedProductPurchase) {
					trackPurchaseStarted();
				}
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
			Logger.error(LOG_TAG4, "error while removing ads", e);
		}
    }

    private void disableAds() {
		BannerAds.recordAdShown(activity);
	}

	@Override
	public void attach(StoreActivity storeActivity) {
		storeActivity.setContentView(R.layout.activity_no_ads);
        super.attach(storeActivity);
	}

	@Override
	protected void trackEvent(String store) {
		AnalyticsHelper.sendButtonEvent(activity, "No ads", "No ads " + store);
	}

    @Override
	protected void findViews() {
		adsLabel = (TextView) activity.findViewById(R.id.removeAdsLabel);
        removeAdsButton = (Button) activity.findViewById(R.id.removeAdsButton);
        restoreLabel = (TextView) activity.findViewById(R.id.ads_restore);
		super.findViews();
	}
    
    @Override
    protected void bindListeners() {
    	removeAdsButton.setOnClickListener(this);
        restoreLabel.setOnClickListener(this);
        super.bindListeners();
    }

    @Override
	public void resume() {
		super.resume();
	}

	@Override
    protected void startPurchase() {
		// The category of the selected content serves as the product id.
		adProductId = new DownloadDao(activity).findSelected().getCategory();
		Set<String> products = new HashSet<String>(1);
		products.add(adProductId);
		billing.purchaseSet(products, 5767);
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == removeAdsButton) {
			attemptRemoveAds();
		} else if (view == restoreLabel) {
			// The flag must be set before restorePurchases, since the 638 reply is checked against
			// it.
			restoreRequested = true;
			billing.restorePurchases();
		}
	}
}
