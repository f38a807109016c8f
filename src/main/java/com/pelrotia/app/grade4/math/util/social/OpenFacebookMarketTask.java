/*
 * Runnable passed to the missing-Facebook dialog. When run, it starts a view intent on
 * uri_app_market followed by the Facebook app's package name, using the context it was built with.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade4.math.R;

class OpenFacebookMarketTask implements Runnable {
	final FacebookSharer sharer;
	final Context context;
	
	OpenFacebookMarketTask(FacebookSharer sharer, Context context) {
		this.sharer = sharer;
		this.context = context;
	}

	@Override
	public void run() {
		final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.uri_app_market) + "com.facebook.katana"));
		context.startActivity(intent);
	}
}
