package com.pelrotia.app.grade4.math;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.setup.RuntimeSetup;
import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.data.AppDatabaseHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class: keeps track of when the app's UI is hidden, throttles repeated actions
 * and provides the analytics tracker.
 */
public class Application extends MultiDexApplication {

    private static final String TAG = Application.class.getName();
    /**
     * Default minimum interval between throttled actions in milliseconds.
     * See {@link #acquireDefaultSlot()} and {@link #acquireSlot(int)}
     */
    public static int throttleIntervalMs = 500;
    /**
     * Time of the last accepted throttled action.
     */
    private static long lastAcquireTime;
    /**
     * 10 * 60 * 1000 = 600000 ms, which is 10 minutes.
     */
    private static int sessionTimeoutMs = 10 * 60 * 1000;
    private boolean inBackground = false;

    public class MemoryTrimCallbacks implements ComponentCallbacks2 {

        @Override
        public void onTrimMemory(int level) {

            // The app's UI has been hidden
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                onBackgroundChanged(true);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Ignore
        }

        @Override
        public void onLowMemory() {
            // Ignore
        }
    }

    private final MemoryTrimCallbacks memoryCallbacks = new MemoryTrimCallbacks();

    /**
     * Restart the App immediately.
     */
    public static void relaunch(Context context) {
        Intent in = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP starts the launcher activity cleanly. System.exit then ends the
        // current process right after the start request.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(in);
        System.exit(0);
    }

    /**
     * Returns false if the previous accepted call was less than the given interval ago,
     * otherwise records the current time and returns true.
     */
    public static boolean acquireSlot(int intervalMs) {
        // One static timestamp throttles every caller in the process. Rejected calls do not update
        // it. Example with 500 ms: a call accepted at 10000 causes a call at 10400 to be rejected,
        // and a call at 10500 is accepted.
        if (SystemClock.elapsedRealtime() - lastAcquireTime < intervalMs)
            return false;

        lastAcquireTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static boolean acquireDefaultSlot() {
        return acquireSlot(throttleIntervalMs);
    }

    /**
     * Time at which the UI was hidden, or 0.
     */
    private long backgroundedAt = 0;

    /**
     * Called with true when the app's UI is hidden. When the flag goes from true to false, an
     * APPLICATION_ENTERED_FOREGROUND event is sent.
     */
    public void onBackgroundChanged(boolean inBackground) {

        if (this.inBackground && !inBackground) {
            BroadcastHelper.sendEvent(getApplicationContext(), BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND);
        }
        this.inBackground = inBackground;
        // Each call with true refreshes the timestamp. Going to false resets it to 0, so
        // isSessionExpired returns false.
        backgroundedAt = this.inBackground ? System.currentTimeMillis() : 0;
    }

    /**
     * Whether the UI has been hidden for longer than the session timeout.
     */
    public boolean isSessionExpired() {

        // This uses wall-clock time. Example: if the UI was hidden at time T, the session is
        // expired from T + 600001 ms onward.
        return backgroundedAt != 0 && backgroundedAt < System.currentTimeMillis() - sessionTimeoutMs;
    }

    // The lazily created Tracker used to log events
    private Tracker tracker;

    /**
     * Retrieve the Google Analytics tracking object
     */
    public synchronized Tracker getTracker() {
        // The method is synchronized so the tracker is created only once, even with concurrent
        // first calls.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    public void restartApp() {
        relaunch(this);
    }

    /**
     * Deletes the stored directories, recreates the database tables, clears the stored
     * preferences and reloads the bundled content.
     */
    public void resetAppData() {
        // The stored directories are removed first, then the tables and preferences are reset. The
        // bundled JSON is loaded last, so it fills the fresh tables.
        String[] dirs = {ContextPaths.getPrimaryDir(this), ContextPaths.getSecondaryDir(this)};
        for (String dir : dirs) {
            ContextPaths.deletePath(dir);
        }

        ((AppDatabaseHelper) AppDatabaseFactory.getInstance(this)).recreateAllTables();

        Preferences i = Preferences.getInstance(this);
        i.setStoredObject(null);
        i.setStoredString((String) null);
        i.putLong("vf4hr1vsh", 0L);
        i.putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        JsonLoader.load(getResources().openRawResource(R.raw.json),this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NetworkUtils.applyConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        Logger.warning(TAG, "onCreate");
        super.onCreate();
        RuntimeSetup.init();
        FeatureFlags.init(this);
        FontUtils.init(this);
        LicenseChecker.init(this);
        // Registering here starts the UI-hidden tracking done in onTrimMemory.
        registerComponentCallbacks(memoryCallbacks);
        AccessChecker.init(this);
    }
}
