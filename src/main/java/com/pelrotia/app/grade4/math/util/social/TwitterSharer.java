/*
 * Opens the app's Twitter profile and shares text, optionally with an image, by sending an
 * ACTION_SEND intent directly to a Twitter activity. shareTextWithImage lists the activities that
 * accept plain-text sends, picks the first whose class name starts with TWITTER_PACKAGE and starts
 * it. When nothing matches, or any exception is thrown, control falls through to the missing-app
 * dialog, which offers the market page.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.util.List;

public class TwitterSharer {
    private static String tag = TwitterSharer.class.getName();

    /**
     * Tries the Twitter app on the twitter_url page and falls back to WebViewActvity with the same
     * URL if starting the app throws.
     */
    public static void openTwitterApp(Context ctxt) {
        if (!NetworkUtils.isOnline(ctxt)) {
            DialogHelper.showNoNetworkDialog(ctxt);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctxt.getString(R.string.twitter_url)));
                intent.setPackage("com.twitter.android");
                ctxt.startActivity(intent);
            } catch (Exception e) {
                Logger.error(tag, "Activity not found", e);
                WebViewActvity.openPage(ctxt, ctxt.getString(R.string.twitter_url));
            }
        }
    }

    public static void shareText(Context ctxt, String message) {
        shareTextWithImage(ctxt, message,null);
    }

    /**
     * Compared against the activity class name, not its package, so any class name beginning with
     * com.twitter matches.
     */
    private static final String TWITTER_PACKAGE = "com.twitter";
    public static void shareTextWithImage(Context ctxt, String message, String imageFilePath) {
        if (!NetworkUtils.isOnline(ctxt)) {
            DialogHelper.showNoNetworkDialog(ctxt);
            return;
        }
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.setType("text/plain");
            final PackageManager pm = ctxt.getPackageManager();
            // The query always uses text/plain, even when an image is attached; the chosen
            // activity still receives the stream extra.
            final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            for (final ResolveInfo app: activityList)
            {
                if ((app.activityInfo.name).startsWith(TWITTER_PACKAGE)){
                    final ActivityInfo activityInfo = app.activityInfo;
                    final ComponentName name=new ComponentName(activityInfo.packageName, activityInfo.name);
                    final Intent srcIntent = new Intent(Intent.ACTION_SEND);
                    srcIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    srcIntent.setComponent(name);
                    srcIntent.putExtra(Intent.EXTRA_TEXT, message);
                    if (imageFilePath != null) {
                        srcIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFilePath));
                    }
                    ctxt.startActivity(srcIntent);
                    // Returning here skips the missing-app dialog below, which runs only when no
                    // activity matched or an exception was caught.
                    return;
                }
            }
        } catch (Exception e) {
            Logger.info(tag, "Error while opening Twitter app");
        }
        DialogHelper.showTwitterMissingDialog(ctxt, new TwitterMarketOpener(ctxt));
    }
}
