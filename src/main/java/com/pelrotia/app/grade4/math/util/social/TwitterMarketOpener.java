/*
 * Runnable for the missing-Twitter dialog. When run, it opens the market page formed from
 * uri_app_market plus the Twitter app's package name, using the stored context.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade4.math.R;

final class TwitterMarketOpener implements Runnable {
	final Context context;

	TwitterMarketOpener(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.uri_app_market) + "com.twitter.android"));
		context.startActivity(intent);
	}
}
