/*
 * Static helpers for the social tests: tap idles before and after a click so that earlier and
 * resulting work can run, and install registers a resolvable activity for an intent with the
 * package manager shadow.
 */
package com.pelrotia.app.grade4.math.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelrotia.app.grade4.math.TestApp;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A player's taps, and the apps on the phone. */
final class Home {
    private Home() {
    }

    /** The phone has an app that handles the intent. */
    static void install(Intent intent, String packageName, String activityName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    static void tap(Activity activity, int id) {
        // 600 ms before the click lets pending work settle; 100 ms after lets the click's handlers
        // run.
        TestApp.idle(600);
        activity.findViewById(id).performClick();
        TestApp.idle(100);
    }
}
