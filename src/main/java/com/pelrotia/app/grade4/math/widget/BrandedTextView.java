package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;

/**
 * TextView whose text may come from skin assets. resId -1 means the text was never set through
 * setTextResId.
 */
public class BrandedTextView extends TextView {
	int resId = -1;
	private boolean receiverRegistered = false;

	private void setupReceivers() {
		// Registered in the constructor and on attach, unregistered on detach.
		if (receiverRegistered)
			return;
		BroadcastHelper.register(this.getContext(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignReceiver);
		receiverRegistered = true;
	}
	
	private final BroadcastReceiver campaignReceiver = new BrandedTextViewReceiver(this);

	public BrandedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupReceivers();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setupReceivers();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BroadcastHelper.unregister(getContext(), campaignReceiver);
		receiverRegistered = false;
	}
	public void setTextResId(int resId) {
		this.resId = resId;
		// Skin text takes precedence; the plain string resource is the fallback.
		String str = SkinAssets.getText(this.getContext(), resId);
		if (str != null)
			setText(str);
		else
			setText(resId);
	}
}
