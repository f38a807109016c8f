// Stand-in for the Facebook SDK 3 AppEventsLogger: app activations are only logged on the device.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "app activated: " + context.getPackageName());
    }
}
