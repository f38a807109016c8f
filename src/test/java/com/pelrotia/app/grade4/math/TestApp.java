package com.pelrotia.app.grade4.math;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.UpdateTask;
import com.pelrotia.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the phone's part of a start (a fresh process, storage, a phone-sized screen, the
 * local server) and the launch itself.
 */
public final class TestApp {

    /** Static state a new process starts with: {class, field, value}. */
    private static final Object[][] PROCESS_STATE = {
            {"data.AppDatabaseFactory", "instance", null},
            {"util.download.DownloadQueue", "instance", null},
            {"util.download.DownloadManager2", "instance", null},
            {"util.download.ConfigUpdater", "instance", null},
            {"util.download.UpdateChecker", "currentTask", null},
            {"util.download.UpdateChecker", "status", -1},
            {"Application", "lastAcquireTime", 0L},
            {"StoreActivity", "launchAllowed", true},
            {"ParentMailActivity", "canShowPopup", true},
            {"NoticePopupActivity", "canShowPopup", true},
            {"RatingActivity", "canShowPopup", true},
            {"ImageDisplayerActivity", "canLaunch", true},
            {"GameActivity", "firstRun", true},
            {"ModalActivity", "canLaunch", true},
            {"ScorePopupActivity", "showNewBelt", false},
            {"screens.TutorialFragment", "isShowing", false},
            {"screens.ContentListFragment", "canPromptSchoolMode", true},
            {"screens.RemoveAdsStore", "restoreRequested", false},
            {"screens.LicenseChecker", "remainingDays", Integer.MAX_VALUE},
            {"screens.LicenseChecker", "dialog", null},
            {"util.api.LicenseChecker", "licensed", null},
            {"util.billing.AccessChecker", "accessGranted", null},
            {"util.power.PowerUpManager", "jackpotPending", false},
            {"util.ads.SkinAssets", "images", null},
            {"util.ads.SkinAssets", "texts", null},
            {"util.ads.SkinAssets", "integers", null},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance", null},
    };

    private static Application freshFor;

    private TestApp() {
    }

    /** Free space on external storage, as a phone has; the code refuses to install without it. */
    public static void storage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * The static state of a new process (the app's singletons, one-shot flags, click throttle),
     * which Robolectric keeps from one test to the next. launch() and installContent() call it
     * once a test.
     */
    public static void fresh() {
        for (Object[] field : PROCESS_STATE) {
            String name = (String) field[0];
            try {
                Class<?> type = Class.forName(name.startsWith("android.") ? name : "com.pelrotia.app.grade4.math." + name);
                ReflectionHelpers.setStaticField(type, (String) field[1], field[2]);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        freshFor = RuntimeEnvironment.getApplication();
        storage();
    }

    private static void freshOnce() {
        if (freshFor != RuntimeEnvironment.getApplication()) {
            fresh();
        }
    }

    /**
     * Starts the local server on the port the app's settings name (system property
     * pelrotia.server), over a fresh copy of stubs/server-data; returns that copy.
     */
    public static File startServer() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        Path from = new File("stubs/server-data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path rel = from.relativize(file);
                if (!rel.startsWith("received") && !file.equals(from)) {
                    Files.copy(file, data.resolve(rel.toString()));
                }
            }
        }
        System.setProperty("pelrotia.server.data", data.toString());
        LocalServer.start(URI.create(System.getProperty("pelrotia.server", "http://127.0.0.1:8089/")).getPort());
        return data.toFile();
    }

    public static void stopServer() throws IOException {
        LocalServer.stop();
    }

    /**
     * What a phone's first start ends with: the bundled catalogue loaded and its content installed
     * and selected (as a tap on its library tile does). Returns that content.
     */
    public static Content installContent() {
        freshOnce();
        Application app = RuntimeEnvironment.getApplication();
        JsonLoader.load(app.getResources().openRawResource(R.raw.json), app);
        Content content = new DownloadDao(app).listOrdered().get(0);
        DownloadManager2.getInstance(app).prepareJob(UpdateTask.create(content, null));
        Preferences.getInstance(app).setSelectedUid(content.getUid());
        return new DownloadDao(app).findByUniqueId(content.getUid());
    }

    /**
     * Launches the app as the launcher does (the package's launch intent), on a phone-sized screen;
     * the player allows the storage access the start asks for.
     */
    public static ActivityController<NavigationActivity> launch() {
        freshOnce();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Resources.getSystem().getDisplayMetrics().widthPixels < 480) {
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup();
    }

    /** Lets the main looper's clock run on, as time passes on a phone. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets time pass, for the main looper and the app's background threads, until the condition
     * holds; fails after 400 steps of 100 ms.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 400) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(100);
        }
    }

    /** The texts a view shows, in layout order, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Launches the app and lets the start run (the phone finishing its downloads) until the given screen shows. */
    public static NavigationActivity start(Class<?> screen) throws Exception {
        PhoneDownloads.install();
        NavigationActivity activity = launch().get();
        until(() -> PhoneDownloads.finish(true) != null && screen.isInstance(activity.getCurrentFragment()));
        idle(1000);
        return activity;
    }

    /** Launches the app with its content installed and lets the start run until home shows. */
    public static NavigationActivity home() throws Exception {
        installContent();
        return start(com.pelrotia.app.grade4.math.screens.ThemeListFragment.class);
    }
}
