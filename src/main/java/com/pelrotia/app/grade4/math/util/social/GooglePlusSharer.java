/*
 * Opens Google+ pages and shares text or an image through the Google+ app's share intent, falling
 * back to dialogs when offline or when nothing can handle the intent. The static page openers try
 * the Google+ app first and, if startActivity throws, show the URL in WebViewActvity. Sharing
 * builds the intent with PlusShare and checks queryIntentActivities before launching it for a
 * result with request code 23908, so the host's onActivityResult receives that code. The
 * GoogleApiClient is created here and connected or disconnected only through connect and
 * disconnect.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

public class GooglePlusSharer implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Package-private so that the market-opener runnables can start activities from it.
     */
    final Activity activity;

    private final GoogleApiClient client;

    private static final String tag = GooglePlusSharer.class.getName();

    public GooglePlusSharer(Activity activity) {
        this.activity = activity;
        // Requests the Plus API with the login scope; nothing connects until connect is called.
        this.client = new GoogleApiClient.Builder(this.activity)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .build();
    }

    public static void openGooglePlusPage(Context ctxt) {
        openPageUrl(ctxt, ctxt.getString(R.string.googleplus_url));
    }

    /**
     * Shared by the public page openers. Offline, it shows the no-network dialog. Otherwise the
     * intent is pinned to the Google+ package, so startActivity throws when that app is absent,
     * and the catch shows the same URL in-app instead.
     */
    private static void openPageUrl(Context ctxt, String url) {
        if (!NetworkUtils.isOnline(ctxt)) {
            DialogHelper.showNoNetworkDialog(ctxt);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.google.android.apps.plus");
                ctxt.startActivity(intent);
            } catch (Exception e) {
                Logger.error(tag, "Activity not found", e);
                WebViewActvity.openPage(ctxt, url);
            }
        }
    }

    public static void openBetaTestGroup(Context context) {
        final String betaGroupUrl = context.getString(R.string.beta_testor_group);
        openPageUrl(context, betaGroupUrl);

    }

    public void connect() {
        client.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Checks that at least one activity resolves the share intent before starting it. When none
     * does, the missing-app dialog offers the market page instead.
     */
    public void shareText(String textContent, String linkUrl) {
        if (!NetworkUtils.isOnline(activity)) {
            DialogHelper.showNoNetworkDialog(activity);
        } else {
            final Intent shareIntent = new PlusShare.Builder(activity)
                    .setType("text/plain")
                    .setText(textContent)
                    .setContentUrl(Uri.parse(linkUrl))
                    .getIntent();

            final PackageManager pm = activity.getPackageManager();
            final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size()>0) {
                activity.startActivityForResult(shareIntent, 23908);
            } else {
                DialogHelper.showGooglePlusMissingDialog(activity, new GooglePlusMarketOpener(this));
            }
        }
    }

    public void disconnect() {
        client.disconnect();
    }

    public void shareImage(String text, String imagePath) {
        if (!NetworkUtils.isOnline(activity)) {
            DialogHelper.showNoNetworkDialog(activity);
        } else {
            final Intent shareIntent=new PlusShare.Builder(activity)
                    .setType("image/jpeg")
                    .setText(text)
                    .setStream(Uri.parse("file://" + imagePath))
                    .getIntent();

            final PackageManager pm = activity.getPackageManager();
            final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size()>0) {
                activity.startActivityForResult(shareIntent, 23908);
            } else {
                DialogHelper.showGooglePlusMissingDialog(activity, new GooglePlusMarketOpenerAlt(this));
            }
        }
    }
}
