/*
 * Base for the app's HTTP clients: it holds one loopj client with fixed content headers, posts
 * requests while tracking a single in-flight flag, and reports completion to java.util.Observable
 * observers. post marks a request in flight and arms a one-minute timeout on the handler. finish
 * is called by a subclass's response handler or by TimeoutRunnable; it clears the flag, drops the
 * timeout, cancels outstanding requests for the context and notifies observers with the result.
 * register and unregister attach a connectivity receiver to the context, and that receiver cancels
 * requests when the device goes offline.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.Settings;

import cz.msebera.android.httpclient.HttpEntity;

import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Observable;

public class ApiClient extends Observable
{
    /**
     * Built in a field initializer, so a subclass override of createClient runs before the
     * subclass constructor body.
     */
    protected final AsyncHttpClient client = createClient();
    protected ConnectivityReceiver receiver;
    /**
     * While true, canSend refuses new requests; post sets it and finish clears it.
     */
    protected boolean requestInFlight = false;
    protected String baseUrl = ApiKeys.STUDIOADMIN.value;
    protected Context context;
    protected Preferences preferences;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this client, so timeouts
     * run on that thread.
     */
    protected Handler handler = new Handler();

    public ApiClient(Context context)
    {
        this(context, "application/json");
    }

    public ApiClient(Context context, String contentType)
    {
        this.context = context;
        this.preferences = Preferences.getInstance(context);
        // The headers belong to the client instance, so every request from this client carries the
        // same type.
        client.addHeader("Content-Type", contentType);
        client.addHeader("Accept", contentType);
        client.setEnableRedirects(true);
    }

    // Ends the pending request if no answer came within a minute
    private void scheduleTimeout()
    {
        // 60 * 1000 = 60000 ms; when it fires, TimeoutRunnable calls finish() and observers
        // receive null.
        handler.postDelayed(new TimeoutRunnable(this), 60 * 1000);
    }

    protected AsyncHttpClient createClient()
    {
        return new AsyncHttpClient();
    }

    protected void finish(Object result)
    {
        requestInFlight = false;
        // Observable only notifies after setChanged, so this must come before notifyObservers.
        setChanged();
        // Removes the pending timeout, so it cannot later finish a request that has already ended.
        handler.removeCallbacksAndMessages(null);
        client.cancelRequests(context, true);
        if (countObservers() >= 1)
            notifyObservers(result);
    }

    protected void post(String url, HttpEntity content, String contentType, AsyncHttpResponseHandler responseHandler)
    {
        // The flag is set before sending, so canSend rejects a second request from this client
        // until finish runs.
        requestInFlight = true;
        client.post(context, url, content, contentType, responseHandler);
        scheduleTimeout();
    }

    protected String deviceId()
    {
        // The ANDROID_ID secure setting is used as the device identifier sent to the servers.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected String applicationUid()
    {
        return FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_UID);
    }

    /**
     * Each register needs a matching unregister before the context is destroyed, or Android
     * reports a leaked receiver.
     */
    public void register()
    {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, filter);
    }

    public void unregister()
    {
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
        }
        // The cancellation runs even when register was never called.
        client.cancelRequests(context, true);
    }


    protected boolean canSend()
    {
        // Requires both that no request is pending and that the network is up.
        return !requestInFlight && NetworkUtils.isOnline(context);
    }

    protected void finish()
    {
        finish(null);
    }

    protected class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the offline case acts; requests are cancelled by the client's own context, the
            // one they were posted with.
            if (!NetworkUtils.isOnline(context))
                client.cancelRequests(ApiClient.this.context, true);
        }
    }

}
