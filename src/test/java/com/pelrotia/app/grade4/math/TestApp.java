package com.pelrotia.app.grade4.math;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelrotia.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.net.URI;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the phone's part of a start (storage, the local server) and the launch itself.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Free space on external storage, as a phone has; the code refuses to install without it. */
    public static void storage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Starts the local server on the port the app's settings name (system property pelrotia.server). */
    public static void startServer() throws Exception {
        LocalServer.start(URI.create(System.getProperty("pelrotia.server", "http://127.0.0.1:8089/")).getPort());
    }

    public static void stopServer() throws Exception {
        LocalServer.stop();
    }

    /** Launches the app as the launcher does (the package's launch intent). */
    public static ActivityController<NavigationActivity> launch() {
        storage();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
        }
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup();
    }

    /** Lets the main looper's clock run on, as time passes on a phone. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
