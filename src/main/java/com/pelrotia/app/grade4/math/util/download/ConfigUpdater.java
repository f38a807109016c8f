/*
 * Keeps the remote settings JSON current and relaunches the app when those settings or the active
 * campaign call for it. One instance, made by getInstance, registers a connectivity receiver, a
 * foreground receiver and an 8-hour timer, and these lead to fetchJson or applyPendingUpdate. The
 * Preferences timestamp of the last successful load, in seconds, drives both the fetch throttle
 * and isStale.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

/**
 * Fetches the remote settings JSON periodically and when
 * the connectivity changes
 */
public class ConfigUpdater {

    private final Context context;

    private final Timer timer;

    private static ConfigUpdater instance = null;

    private static final String LOG_TAG = ConfigUpdater.class.getName();

    private boolean jsonFetched = false;

    protected ConfigUpdater (Context context) {
        // Application context, because the singleton and its receivers hold it for the life of the
        // process.
        this.context = (context instanceof Activity) ? ((Activity) context).getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(new ConnectivityReceiver(this), filter);
        timer = new Timer();
        // 8 hours * 60 min * 60 sec * 1000 millis
        timer.schedule(new RefreshTask(this), 3600 * 8 * 1000, 3600 * 8 * 1000);
        BroadcastHelper.register(this.context, BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND, new ForegroundReceiver(this));
    }

    public static ConfigUpdater getInstance(Context context) {

        // Later calls return the first instance and ignore their context.
        if (instance == null) {
            instance = new ConfigUpdater(context);
        }

        return instance;
    }

    protected void applyPendingUpdate() {
        boolean needsUpdate = false;
        Campaign sc = new QuizDao(context).getActive();
        if (sc != null) {

            // True whenever an active campaign exists and is disabled, or is enabled with a link.
            needsUpdate |= !sc.isEnabled();

            if (sc.isEnabled() && sc.hasLink()) {
                needsUpdate = true;
            }
        }

        // relaunch when online and the settings are stale or the active campaign needs it
        if ((isStale() | needsUpdate) & NetworkUtils.isOnline(context)) {
            // The non-short-circuit | and & evaluate isStale and isOnline on every call.
            Application.relaunch(context);
        }
    }

    /**
     * Synchronized, so timer, receiver and download threads fetch one at a time.
     */
    protected synchronized void fetchJson(boolean forced) {
        long current = System.currentTimeMillis() / 1000L;
        // A new instance has jsonFetched false, so its first call always fetches.
        long last = Preferences.getInstance(context).getLong("vf4hr1vsh");
        // fetch at most every 8 hours, unless forced or not fetched yet
        if (current - last >= 60 * 60 * 8 || forced || !jsonFetched) {
            String uid = context.getResources().getString(R.string.application_uid);
            String url = ApiKeys.PAPERBOY.baseUrl + "app/" + uid + ".json";
            Logger.debug(LOG_TAG, "fetching json at " + url);
            try {
                URL jo = new URL(url);
                URLConnection conn = jo.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Only a result of 1 stores the time and sets jsonFetched; a failure leaves both
                // unchanged, so a later call retries.
                if (JsonLoader.load(conn.getInputStream(), context) == 1) {
                    Preferences.getInstance(context).putLong("vf4hr1vsh", current);
                    jsonFetched = true;
                }

            } catch (Exception see) {
                Logger.error(LOG_TAG, "Error while fetching json", see);
            } finally {
                // Sent after every attempted fetch, but not when the throttle skips it.
                BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.JSON_PROCESSING_ENDED);
            }
        }
    }

    public void refreshIfStale() {

        fetchJson(false);
    }

    public boolean isStale() {
        long curInner = System.currentTimeMillis() / 1000L;
        long innerLast = Preferences.getInstance(context).getLong("vf4hr1vsh", 0L);
        // 1800 s; e.g. a load 20 minutes ago gives 1200, which is not stale.
        return curInner - innerLast >= 60 * 30;
    }

    public void fetchInBackground() {
        // Keeps the network off the caller's thread, such as a receiver's.
        new Thread(new RefreshRunnable(this)).start();
    }
}
