/*
 * Store screen that sends the user to the market page of the full version instead of billing
 * in-app.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;

public class FullVersionStore extends StoreController {
	
	ButtonColorFilter acceptButton;
	ButtonColorFilter denyButton;
	private static final String LOG_TAG3 = FullVersionStore.class.getName();
	TextView headerText;

	@Override
	public void attach(StoreActivity storeActivity) {
		// attach does not call super, so no billing connection, handler, delayed access check or
		// broadcast registration is set up; release copes through its null checks.
		activity = storeActivity;
		storeActivity.setContentView(R.layout.activity_get_full_version);
		findViews();
		bindListeners();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		headerText = (TextView) activity.findViewById(R.id.textViewStoreHeader);
		denyButton = (ButtonColorFilter) activity.findViewById(R.id.deny);
		acceptButton = (ButtonColorFilter) activity.findViewById(R.id.accept);
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		acceptButton.setOnClickListener(this);
		denyButton.setOnClickListener(this);
	}
	
	@Override
	public void resume() {
		// resume skips super, so the awaitingResult handling never runs here.
		headerText.setTypeface(FontUtils.getTypeface());
		denyButton.setTypeface(FontUtils.getTypeface());
		acceptButton.setTypeface(FontUtils.getTypeface());
	}

	@Override
	protected void startPurchase() {
	}
	
	@Override
	public void onClick(View view) {
		// super.onClick is not called, so no click sound plays; every click other than accept, the
		// close button included, goes back.
		if (view.getId() == R.id.accept) {
			Uri uri = Uri.parse(activity.getString(R.string.uri_app_market)
					+ activity.getString(R.string.full_version));
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			activity.onBackPressed();
		}
	}
}
