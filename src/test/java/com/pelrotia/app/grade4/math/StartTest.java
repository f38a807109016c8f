/*
 * Robolectric tests of the app's start, from launch through the splash to the library list, the
 * theme list and the right drawer, on a phone-sized screen. setUp resets the process's static
 * state, installs PhoneDownloads and counts JSON_PARSED broadcasts in catalogueLoads. tearDown
 * stops the local server and clears the Edition overrides. Tests move time forward with
 * TestApp.idle and until, which also let the phone finish its downloads. They then compare the
 * main layout's visible texts, joined into one string, against the whole expected screen. The
 * edition tests switch resource flags through the Edition shadow before launching.
 */
package com.pelrotia.app.grade4.math;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.screens.ContentListFragment;
import com.pelrotia.app.grade4.math.screens.ExpansionSplashFragment;
import com.pelrotia.app.grade4.math.screens.NoExpansionFragment;
import com.pelrotia.app.grade4.math.screens.SimpleSplashFragment;
import com.pelrotia.app.grade4.math.screens.StandaloneThemeListFragment;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Preferences;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context app;
    /**
     * The number of catalogue parses since setUp. The repeat-start test compares it across two
     * launches.
     */
    private int catalogueLoads;

    @Before
    public void setUp() {
        // Runs before any launch, so singletons and one-shot flags that Robolectric kept from an
        // earlier test are reset; launch() then skips a second reset because freshFor already
        // matches the application.
        TestApp.fresh();
        PhoneDownloads.install();
        app = RuntimeEnvironment.getApplication();
        // Registered before any launch, so the parse done by the first start is counted too.
        BroadcastHelper.register(app, BroadcastHelper.AppEvent.JSON_PARSED, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                catalogueLoads++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
        Edition.clear();
    }

    /** Lets the start run, the phone finishing the downloads it asks for, until the screen shows. */
    static void until(NavigationActivity activity, Class<?> screen) throws Exception {
        // Each step first calls PhoneDownloads.finish(true), and the && checks the screen only in
        // steps where that call returns non-null. The final one-second idle lets work posted after
        // the screen switch run before assertions read the views.
        TestApp.until(() -> PhoneDownloads.finish(true) != null && screen.isInstance(activity.getCurrentFragment()));
        TestApp.idle(1000);
    }

    /** The library's tile of the bundled content, tapped as a player does at the first start. */
    static void tapContent(NavigationActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.contentTable)).getChildAt(0).performClick();
        TestApp.idle(1000);
    }

    static String screen(NavigationActivity activity) {
        // Every shown text ends with a newline, so an expected screen string ends with "\n" as
        // well.
        return TestApp.texts(activity.findViewById(R.id.mainLayout));
    }

    private static void key(NavigationActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // The 2-second idle lets the drawer finish opening or closing before isMenuVisible is
        // read.
        TestApp.idle(2000);
    }

    @Test
    public void launchReachesHomeShowingTheBundledThemes() throws Exception {
        // Only this test starts the local server; the other starts run without it.
        TestApp.startServer();
        NavigationActivity activity = TestApp.launch().get();
        // Straight after setup, before any time passes, the start is still on the splash.
        assertTrue(activity.getCurrentFragment() instanceof SimpleSplashFragment);

        until(activity, ContentListFragment.class);
        Campaign contest = new QuizDao(app).getActive();
        assertEquals("Maths contest", contest.getName());
        assertTrue(contest.isEnabled());
        assertEquals("Hello Guest\nLibrary\nGrade 4 Maths\n", screen(activity));
        // The start posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // The first tap installs the bundled content. The wait ends when its row is marked
        // installed, and the second tap opens it on the theme list.
        tapContent(activity);
        TestApp.until(() -> new DownloadDao(app).findByUniqueId("g4math").isInstalled());
        tapContent(activity);
        until(activity, StandaloneThemeListFragment.class);
        // Each theme line is followed by "0/2" and "0", and the score reads 2.
        assertEquals("Hello Guest\nScore\n2\nMenu\nGrade 4 Maths\nWhole numbers\n0/2\n0\nFractions and measurement\n0/2\n0\n",
                screen(activity));
    }

    @Test
    public void backAndTheMenuKeyOpenAndCloseTheRightDrawer() throws Exception {
        // The content is installed before launch, so the start reaches the theme list without any
        // tap.
        TestApp.installContent();
        NavigationActivity activity = TestApp.launch().get();
        MenuDrawer drawer = activity.getRightDrawer();
        key(activity, KeyEvent.KEYCODE_MENU);
        // A menu key during the splash leaves the drawer closed.
        assertFalse(drawer.isMenuVisible());

        until(activity, StandaloneThemeListFragment.class);
        key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(drawer.isMenuVisible());
        assertEquals("Guest\nChange player\nFeedback\nShare\nFollow us\nSettings\nActivate a license\nRestore purchases\n"
                + "Remove ads\nPrivacy policy\n", TestApp.texts(activity.findViewById(R.id.menu_frame)));
        key(activity, KeyEvent.KEYCODE_BACK);
        // Back closes the open drawer and does not leave the screen; the last assertion checks the
        // theme list is still current.
        assertFalse(drawer.isMenuVisible());
        key(activity, KeyEvent.KEYCODE_MENU);
        // Two presses toggle the drawer open and then closed again.
        key(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(drawer.isMenuVisible());
        assertTrue(activity.getCurrentFragment() instanceof StandaloneThemeListFragment);
    }

    @Test
    public void theCatalogueIsLoadedOnTheFirstStartAndNotAgainOnTheSecond() throws Exception {
        // The controller is kept so the first activity can be paused, stopped and destroyed before
        // the second launch.
        ActivityController<NavigationActivity> first = TestApp.launch();
        until(first.get(), ContentListFragment.class);
        int loads = catalogueLoads;
        assertTrue(loads > 0);
        assertEquals(1, new DownloadDao(app).listOrdered().size());
        Preferences preferences = Preferences.getInstance(app);
        boolean shipped = app.getResources().getBoolean(R.bool.scientific_calculator);
        // The default passed is the opposite of the shipped value, so the assertion holds only if
        // the start wrote the key. For example, if shipped is true, a missing key reads false and
        // the assertion fails.
        assertEquals(shipped, preferences.getBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, !shipped));
        // The start leaves 1 under this key; 0 is the default when it was never written.
        assertEquals(1L, preferences.getLong("ilfaitfroidaujourdhui", 0L));
        assertTrue(preferences.getBoolean(Preferences.PrefKey.APPLICATION_ACCESS_CHECKED, false));
        first.pause().stop().destroy();

        // launch() does not reset again because freshFor still matches the application, so the
        // database and preferences carry over as on a second start.
        NavigationActivity second = TestApp.launch().get();
        until(second, ContentListFragment.class);
        // An unchanged count shows the second start did not parse the catalogue.
        assertEquals(loads, catalogueLoads);
    }

    @Test
    public void onASmallScreenTheStartWaitsForTheWarningToBeRead() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built without TestApp.launch, so the w360dp-h640dp qualifiers are never applied and the
        // storage permission is not granted.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, launcher).setup().get();
        // Four seconds let the splash reach the warning.
        TestApp.idle(4000);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(activity.getCurrentFragment() instanceof SimpleSplashFragment);

        // Accepting the warning lets the start go on to the library.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(activity, ContentListFragment.class);
    }

    @Test
    @Config(shadows = Edition.class)
    public void aFreshInstallOfTheAlternateEditionInstallsItsContentDuringTheSplash() throws Exception {
        // Set before launch so the start sees the flag.
        Edition.set(R.bool.flag_alternate_edition, true);
        NavigationActivity activity = TestApp.launch().get();
        assertTrue(activity.getCurrentFragment() instanceof NoExpansionFragment);
        assertEquals(app.getString(R.string.login_not_configured), dialogText());

        until(activity, StandaloneThemeListFragment.class);
        // The content was installed during the start without any tap.
        assertTrue(new DownloadDao(app).findByUniqueId("g4math").isInstalled());
    }

    @Test
    @Config(shadows = Edition.class)
    public void theLiteEditionWaitsForItsExpansionFileWhichTheDownloaderRefuses() throws Exception {
        Edition.set(R.bool.flag_lite_version, true);
        NavigationActivity activity = TestApp.launch().get();
        // Five seconds leave time for the downloader's refusal; the splash stays on the expansion
        // screen and shows the failed-fetch message.
        TestApp.idle(5000);
        assertTrue(activity.getCurrentFragment() instanceof ExpansionSplashFragment);
        assertEquals(app.getString(R.string.state_failed_fetching_url), dialogText());
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is no longer showing, so a dismissed dialog's
        // message never matches.
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }
}
