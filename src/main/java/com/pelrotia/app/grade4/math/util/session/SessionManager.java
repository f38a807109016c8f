package com.pelrotia.app.grade4.math.util.session;

import android.app.Activity;

import com.pelrotia.app.grade4.math.Application;

/**
 * The session check of BaseFragmentActivity.onResume: a UI hidden longer than the session timeout
 * restarts the app, and the app counts as back in the foreground.
 */
public class SessionManager {

    public static void resume(Activity activity) {
        Application app = (Application) activity.getApplication();
        if (app.isSessionExpired()) {
            app.restartApp();
        }
        app.onBackgroundChanged(false);
    }
}
