/*
 * Exercises licence handling under Robolectric against a local server that TestApp starts before
 * each test. It covers the activation popup reached from the home drawer, a deep link carrying a
 * code, an expired app licence, an expired content licence and school mode. Each test starts from
 * TestApp.fresh. tearDown stops the server and clears Edition overrides. Server answers arrive
 * asynchronously, so checks on dialog messages go through answer, which polls the latest
 * AlertDialog instead of reading it once.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * One day in milliseconds, used to place a licence expiry three days in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
        Edition.clear();
    }

    /** Waits for the expected message, as the server's answer takes a while; returns the last one shown. */
    private static String answer(String expected) throws InterruptedException {
        String shown = null;
        // Polls at most 100 times with a 50 ms real sleep each, about five seconds of sleeping in
        // total, and stops early once the expected message is shown.
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(50);
            TestApp.idle(50);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog with a null message becomes the string "null" here, which fails the
            // equality check like any other wrong message.
            shown = dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
        }
        // This is null when no dialog ever appeared, so assertAnswer then fails with null as the
        // actual value.
        return shown;
    }

    private static void assertAnswer(String expected) throws InterruptedException {
        assertEquals(expected, answer(expected));
    }

    @Test
    public void activationFromTheMenuChecksTheCodeThenShowsTheServersRefusal() throws Exception {
        installed();
        ThemeListActivity home = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestApp.idle(1000);
        home.getRightDrawer().openMenu(false);
        // Drains the activities started so far, so the next call returns only what the licence
        // click starts.
        started(home);
        home.findViewById(R.id.license).performClick();
        assertEquals(Collections.singletonList(ActivateLicenseActivity.class.getName()), started(home));
        ActivateLicenseActivity popup = Robolectric.buildActivity(ActivateLicenseActivity.class).setup().get();
        TestApp.idle(1000);
        // An empty code is expected to be refused locally: no dialog appears and the popup stays
        // open.
        popup.findViewById(R.id.imageButtonSave).performClick();
        TestApp.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(popup.isFinishing());

        ((EditText) popup.findViewById(R.id.textField)).setText("SCHOOL-2024");
        popup.findViewById(R.id.imageButtonSave).performClick();
        // With the server running, the sample code is expected to come back refused with
        // license_error.
        assertAnswer(popup.getString(R.string.license_error));
        // Once the server is stopped, the same save is expected to end in the pelrotia_down
        // message instead.
        TestApp.stopServer();
        TestApp.idle(600);
        popup.findViewById(R.id.imageButtonSave).performClick();
        assertAnswer(popup.getString(R.string.pelrotia_down));
        // With the server down, refreshLicenseStatus is expected to report false.
        assertFalse(com.pelrotia.app.grade4.math.util.api.LicenseChecker.refreshLicenseStatus(popup));
    }

    @Test
    public void aDeepLinkSendsItsCode() throws Exception {
        // The licence code travels in the link's code query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/license?code=SCHOOL-2024"));
        Robolectric.buildActivity(DeepLinkingActivity.class, link).setup();
        assertAnswer(RuntimeEnvironment.getApplication().getString(R.string.license_error));
    }

    private static List<String> started(Activity activity) {
        List<String> started = new ArrayList<>();
        // Each getNextStartedActivity call consumes one intent, so this loop empties the queue and
        // a second call sees only later starts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static Context installed() {
        TestApp.installContent();
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void anExpiredLicenceShowsItsWarningThenOffersActivation() throws Exception {
        Context context = installed();
        Preferences preferences = Preferences.getInstance(context);
        // The expiry is stored as a string of epoch milliseconds, here three days before now.
        preferences.putString(Preferences.PrefKey2.LICENSE_EXPIRATION, String.valueOf(System.currentTimeMillis() - 3 * DAY));
        preferences.putString(Preferences.PrefKey2.LICENSE_CODE, "SCHOOL-2024");

        ContentListActivity library = Robolectric.buildActivity(ContentListActivity.class).setup().get();
        assertAnswer(context.getString(R.string.license_app_expired_code, "SCHOOL-2024"));
        // The positive button is expected both to open activation and to forget the stored licence
        // code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertTrue(started(library).contains(ActivateLicenseActivity.class.getName()));
        assertNull(preferences.getString(Preferences.PrefKey2.LICENSE_CODE, null));
    }

    @Test
    public void anExpiredContentLicenceShowsItsDateThenIsForgotten() throws Exception {
        Context context = installed();
        DownloadDao contents = new DownloadDao(context);
        Content content = contents.findSelected();
        // The content code is read as epoch milliseconds; the test expects it shown formatted in
        // the expiry message and then cleared from the content.
        content.setCode("1583020800000");
        contents.update(content);

        Robolectric.buildActivity(ThemeListActivity.class).setup();
        assertAnswer(context.getString(R.string.content_license_expired, "2020-03-01 00:00:00"));
        assertNull(contents.findSelected().getCode());
    }

    @Test
    @Config(shadows = Edition.class)
    public void schoolModeGreysUnlicensedContent() throws Exception {
        // The override is set before content is installed and the library is built, so every read
        // of the flag sees school mode.
        Edition.set(R.bool.flag_school_mode, true);
        Context context = installed();
        ContentListActivity library = Robolectric.buildActivity(ContentListActivity.class).setup().get();
        TestApp.idle(1000);
        // In school mode the library is expected to open with a licence dialog.
        assertEquals(context.getString(R.string.license_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ImageView lock = (ImageView) library.findViewById(R.id.actionButton);
        // Unlicensed content shows the locked icon, and its name is drawn in the translucent grey.
        assertEquals(R.drawable.button_lock_locked, shadowOf(lock.getDrawable()).getCreatedFromResId());
        TextView name = (TextView) library.findViewById(R.id.contentName);
        assertEquals(context.getResources().getColor(R.color.transparent_light_grey), name.getCurrentTextColor());
        // Drains earlier starts, so the check below sees only what the lock tap launches.
        started(library);
        lock.performClick();
        assertTrue(started(library).contains(ActivateLicenseActivity.class.getName()));
    }
}
