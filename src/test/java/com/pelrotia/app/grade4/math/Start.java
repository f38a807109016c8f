package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.Intent;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.screens.ContentListFragment;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (not part of the test run): launches the app as the launcher does, lets the
 * first start run to the home screen (the player taps the bundled content in the library to
 * install and open it) and prints what each screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void print(String title, Activity activity, String texts) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")\n" + texts);
    }

    @Test
    public void start() throws Exception {
        try {
            TestApp.startServer();
        } catch (BindException e) {
            System.out.println("(using the local server already running)");
        }
        try {
            PhoneDownloads.install();
            NavigationActivity activity = TestApp.launch().get();
            print("Splash", activity, StartTest.screen(activity));
            StartTest.until(activity, ContentListFragment.class);
            print("Library", activity, StartTest.screen(activity));
            StartTest.tapContent(activity);
            TestApp.until(() -> new DownloadDao(activity).listOrdered().get(0).isInstalled());
            StartTest.tapContent(activity);
            StartTest.until(activity, ThemeListFragment.class);
            print("Home", activity, StartTest.screen(activity));
            Intent over = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (over != null) {
                Activity popup = Robolectric.buildActivity(Class.forName(over.getComponent().getClassName())
                        .asSubclass(Activity.class), over).setup().get();
                print("Over the home screen", popup, TestApp.texts(popup.getWindow().getDecorView()));
            }
        } finally {
            TestApp.stopServer();
        }
    }
}
