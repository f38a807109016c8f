/*
 * Text view whose text can come from skin-provided wording and is looked up again when a
 * campaign-deleted broadcast arrives. While attached to a window it keeps a receiver registered.
 * The receiver calls setTextResId again with the last resource id, so the text is re-read from
 * SkinAssets or the string resource.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;

public class BrandedTextView extends TextView {
	/**
	 * Last resource id passed to setTextResId; -1 means none, and the receiver then leaves the
	 * text alone.
	 */
	int resId = -1;

	private void setupReceivers() {
		// Registered on attach and unregistered on detach, so a reattached view is registered again.
		BroadcastHelper.register(this.getContext(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignReceiver);
	}
	
	private final BroadcastReceiver campaignReceiver = new BrandedTextViewReceiver(this);

	public BrandedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setupReceivers();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach pairs with the registration on attach, so a detached view gets
		// no broadcasts.
		BroadcastHelper.unregister(getContext(), campaignReceiver);
	}
	public void setTextResId(int resId) {
		this.resId = resId;
		String str = SkinAssets.getText(this.getContext(), resId);
		// Skin text wins when SkinAssets returns it; null falls back to the string resource.
		if (str != null)
			setText(str);
		else
			setText(resId);
	}
}
