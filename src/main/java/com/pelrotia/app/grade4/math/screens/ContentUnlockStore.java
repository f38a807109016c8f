/*
 * Store screen that sells the currently selected content as one product. startPurchase sets
 * productId to the selected content's key and asks billing for that product with request code
 * 5767. The handler turns the reply into the button's price label and reveals the content. A click
 * on the unlock button then either unlocks the content directly when that product is already
 * owned, or starts a purchase with code 8890 that the base handler completes.
 */
package com.pelrotia.app.grade4.math.screens;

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
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Modal screen which shows the in-app billing dialog for current content
 */
public class ContentUnlockStore extends StoreController {

    private static final String LOG_TAG2 = StoreActivity.class.getName();
    public Button unlockButton;
    public TextView unlockLabel;
    public TextView headerText;
    
    /**
     * The handler must exist before attach, which passes it to AccessChecker.create; this subclass
     * handles the price reply and leaves every other code to StoreHandler.
     */
    ContentUnlockStore() {
		handler = new ContentUnlockHandler(this);
	}
    
    protected static class ContentUnlockHandler extends StoreHandler {
    	
    	public ContentUnlockHandler(ContentUnlockStore store) {
    		super(store);
		}
    	
		@Override
		public void handleMessage(Message message) {
			ContentUnlockStore store = (ContentUnlockStore) storeRef.get();
			if (store == null) {
				return;
			}
			Bundle data = message.getData();
            switch (message.what) {
            case 5767:
                // product price received
                store.applyPrice(data.getString(store.productId));
                break;
            default: super.handleMessage(message);
            }
		}
    }

    private void applyPrice(String key) {
        priceLabel = key;
        // ownedProducts is non-null here because startPurchase only runs after the 638 reply has
        // set it; an owned product shows a green yes button instead of the price.
        if (ownedProducts.contains(productId)) {
            unlockButton.setText(R.string.yes);
            unlockButton.setBackgroundResource(R.drawable.button_store_green);
        } else {
            unlockButton.setText(priceLabel);
        }
        showContent();
    }

    private void attemptUnlock() {
    	if (activity.isDebugMode()) {
			Toast.makeText(activity, "Product Id: " + productId, Toast.LENGTH_SHORT).show();
		}
		try {
			// Owned: unlock the selected content locally and close without billing; otherwise the
			// purchase result comes back as code 8890, which StoreHandler routes to
			// completePurchase.
			if (ownedProducts.contains(productId)) {
		        Content selected = new DownloadDao(activity).findSelected();
				ContentHelper.markContentItemsUnlocked(activity, selected);
				activity.finish();
			} else {
				boolean startedProductPurchase = billing.purchaseProduct(productId, 8890);
				if (startedProductPurchase) {
					trackPurchaseStarted();
				}
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
			Logger.error(LOG_TAG2, "error while unlocking content", e);
		}
    }

    @Override
	public void attach(StoreActivity storeActivity) {
    	// The layout must be set before super.attach, because attach calls findViews, which looks
    	// the views up in this layout.
    	storeActivity.setContentView(R.layout.activity_store);
		super.attach(storeActivity);
		Content selected = new DownloadDao(activity).findSelected();
		headerText.setText(selected.getName());
		int addMessage = FeatureFlags.isEnabled(storeActivity, FeatureFlags.FeatureFlag.SINGLE_CONTENT_MODE) ?
				R.string.unlock_all_themes : R.string.unlock_content;
		unlockLabel.setText(addMessage);
	}

    @Override
	protected void findViews() {
		unlockLabel = (TextView) activity.findViewById(R.id.textViewUnLockAllTheme);
		headerText = (TextView) activity.findViewById(R.id.textViewStoreHeader);
        unlockButton = (Button) activity.findViewById(R.id.buttonUnlockAllTheme);
		super.findViews();
	}
    
    @Override
    protected void bindListeners() {
    	unlockButton.setOnClickListener(this);
        super.bindListeners();
    }

    @Override
	public void resume() {
		unlockLabel.setTypeface(FontUtils.getTypeface());
    	headerText.setTypeface(FontUtils.getTypeface());
		super.resume();
	}

	@Override
    protected void startPurchase() {
		Content selected = new DownloadDao(activity).findSelected();
		productId = selected.getKey();
		Set<String> products = new HashSet<String>(1);
		products.add(productId);
		billing.purchaseSet(products, 5767);
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.buttonUnlockAllTheme) {
			attemptUnlock();
		}
	}
}
