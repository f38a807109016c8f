/*
 * Runnable passed to shareText's missing-app dialog. When run, it opens the market page built from
 * uri_app_market plus the Google+ package name.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade4.math.R;

class GooglePlusMarketOpener implements Runnable {
	final GooglePlusSharer sharer;
	
	GooglePlusMarketOpener(GooglePlusSharer sharer) {
		this.sharer = sharer;
	}

	@Override
	public void run() {
		sharer.activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(sharer.activity.getString(R.string.uri_app_market)+ "com.google.android.apps.plus")));
		
	}
}
