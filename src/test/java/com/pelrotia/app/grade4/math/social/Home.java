package com.pelrotia.app.grade4.math.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.PhoneDownloads;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The way to the home screen at a start, and a player's taps. */
final class Home {
    private Home() {
    }

    /** Launches the app with its content installed and lets the start run until home shows. */
    static NavigationActivity home() throws Exception {
        TestApp.installContent();
        return start(ThemeListFragment.class);
    }

    /** Launches the app and lets the start run until the given screen shows. */
    static NavigationActivity start(Class<?> screen) throws Exception {
        PhoneDownloads.install();
        NavigationActivity activity = TestApp.launch().get();
        TestApp.until(() -> PhoneDownloads.finish(true) != null && screen.isInstance(activity.getCurrentFragment()));
        TestApp.idle(1000);
        return activity;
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
        TestApp.idle(600);
        activity.findViewById(id).performClick();
        TestApp.idle(100);
    }
}
