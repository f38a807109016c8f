/*
 * Robolectric tests of sign-in against the local server, with login enabled through Edition
 * overrides set in setUp. They cover failed and successful sign-in, sign-out from the player name,
 * an expired saved login at start, a stopped server and one that never answers, and the two web
 * links. submit fills and sends the form, waits for the spinner to stop, then dismisses the shown
 * dialog and returns its message. Each test starts the server, and tearDown stops it.
 */
package com.pelrotia.app.grade4.math.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.Edition;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.screens.LoginFragment;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in through the local server's stand-in, in a build with login configured: the provider of
 * the stand-in, the secret encrypted for it (application uid + "local-login-secret" of
 * stubs/server-data/login.json) and a lost-password page. The shipped app has login off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Edition.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Preferences prefs = Preferences.getInstance(context);
    private NavigationActivity activity;

    private static final String LOST_PASSWORD_URL = "http://127.0.0.1/lost-password.html";

    @Before
    public void setUp() throws Exception {
        // Clears earlier overrides first so that only the login settings below apply.
        Edition.clear();
        Edition.set(R.string.login_provider, "local");
        Edition.set(R.string.login_secret, "YDOih/P3HY9iWyGKDJztip4vjqmFVS7AI3LdqIGAqtN=");
        Edition.set(R.string.lost_password_url, LOST_PASSWORD_URL);
        TestApp.startServer();
        TestApp.installContent();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private String field(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Submits the fields and returns the message the screen shows, or null. */
    private String submit(String user, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.user)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        Home.tap(activity, R.id.submit);
        // Some layouts may not have the spinner, so its absence also counts as done.
        TestApp.until(() -> activity.findViewById(R.id.spinner) == null || activity.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog, or one that is no longer showing, means the submit produced no message.
        // Dismissing below stops a later submit from reading the same dialog again.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void signingInLinksThePlayerShowsHomeAndSigningOutReturnsToLogin() throws Exception {
        activity = TestApp.start(LoginFragment.class);
        // The fields start hidden; the first submit tap reveals them instead of sending anything.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user).getVisibility());
        Home.tap(activity, R.id.submit);
        TestApp.idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password).getVisibility());

        // A password of a single space gets the enter-login prompt and is not sent.
        assertEquals(context.getString(R.string.enter_login), submit("parent@example.org", " "));
        assertEquals("Wrong login or password.", submit("parent@example.org", "maths5"));
        // The right password shows no dialog and leads to home, with the signed-in player's name
        // stored.
        assertNull(submit("parent@example.org", "maths4"));
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
        assertEquals("Alex", new UserDao(context).getCurrentUser().getName());

        Home.tap(activity, R.id.playerName);
        // Confirming sign-out resets player_id to -1 and empties the user field on the login
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        assertEquals(-1L, prefs.getLong("player_id"));
        assertEquals("", field(R.id.user));
    }

    @Test
    public void anExpiredLoginIsSignedOutAtTheStartAndAValidOneIsKept() throws Exception {
        // A saved login that expires in one day (86400000 ms) keeps the player on the theme list
        // at start.
        prefs.putLong("player_id", new UserDao(context).getOrCreateUserId("Alex", 1));
        prefs.putString(Preferences.PrefKey2.LOGIN_USER, "parent@example.org");
        prefs.putString(Preferences.PrefKey2.LOGIN_EXPIRATION, String.valueOf(System.currentTimeMillis() + 86400000L));
        TestApp.start(ThemeListFragment.class);

        // An expiration one second in the past signs the player out at start but keeps the user
        // name in the field.
        prefs.putString(Preferences.PrefKey2.LOGIN_EXPIRATION, String.valueOf(System.currentTimeMillis() - 1000L));
        activity = TestApp.start(LoginFragment.class);
        assertEquals(-1L, prefs.getLong("player_id"));
        assertEquals("parent@example.org", field(R.id.user));
    }

    @Test
    public void aSilentServerTimesOutAfterAMinuteAndAServerThatIsDownIsReported() throws Exception {
        activity = TestApp.start(LoginFragment.class);
        TestApp.stopServer();
        // This tap only reveals the fields; submit then reports that the server is down.
        Home.tap(activity, R.id.submit);
        assertEquals(context.getString(R.string.pelrotia_down), submit("parent@example.org", "maths4"));

        // A ServerSocket on the same port accepts connections but never answers, so the request
        // waits for its timeout.
        int port = URI.create(System.getProperty("pelrotia.server")).getPort();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            ((EditText) activity.findViewById(R.id.password)).setText("maths4");
            Home.tap(activity, R.id.submit);
            // The spinner is still visible at 59 s and gone by 60 s, so the request gives up at
            // about one minute.
            TestApp.idle(59000);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
            TestApp.idle(1000);
            assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());
            assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        }
    }

    @Test
    public void theDiscoveryAndLostPasswordLinksOpenTheirPages() throws Exception {
        activity = TestApp.start(LoginFragment.class);
        // The first tap reveals the form and its links.
        Home.tap(activity, R.id.submit);
        Home.tap(activity, R.id.discovery);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), page.getComponent().getClassName());
        assertEquals(context.getString(R.string.login_description_url), page.getStringExtra("WEB_PAGE_URL"));
        Home.tap(activity, R.id.lostPassword);
        assertEquals(LOST_PASSWORD_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("WEB_PAGE_URL"));
    }
}
