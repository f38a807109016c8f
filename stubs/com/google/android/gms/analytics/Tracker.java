// Stand-in for Google Analytics v4: logs every hit it is sent (with the current screen name);
// nothing leaves the machine.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null && !hit.containsKey("screenName")) {
            hit.put("screenName", screenName);
        }
        Log.i(GoogleAnalytics.TAG, "hit: " + hit);
    }
}
