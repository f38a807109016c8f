package com.pelrotia.app.grade4.math.util.setup;

import android.util.Log;

import com.pelrotia.app.grade4.math.util.Logger;

/**
 * Process-wide switches, set first when the application starts.
 */
public class RuntimeSetup {

    public static void init() {
        Logger.enabled = Log.isLoggable("pelrotia", Log.DEBUG);
    }
}
