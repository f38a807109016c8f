package com.pelrotia.app.grade4.math.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.LoginActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through the local server's stand-in, in a build with login configured. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginBuild.class)
public class LoginTest {
    private Context context;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        context = ExerciseScreen.installContent();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private void click(int id) {
        Application.acquireSlot(Integer.MIN_VALUE);
        TestApp.idle(600);
        activity.findViewById(id).performClick();
        TestApp.idle(1000);
    }

    /** Submits the fields and returns the message the screen shows, or null. */
    private String submit(String user, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.user)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(R.id.submit);
        for (int i = 0; i < 100 && activity.findViewById(R.id.spinner) != null && activity.findViewById(R.id.spinner).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            TestApp.idle(100);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void signingInLinksThePlayerShowsTheThemesAndSigningOutReturnsToLogin() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user).getVisibility());
        click(R.id.submit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password).getVisibility());

        assertEquals(context.getString(R.string.enter_login), submit("parent@example.org", " "));
        assertEquals("Wrong login or password.", submit("parent@example.org", "maths5"));
        assertNull(submit("parent@example.org", "maths4"));
        long player = Preferences.getInstance(context).getLong("player_id");
        assertEquals("Alex", new UserDao(context).getCurrentUser().getName());
        assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);

        click(R.id.playerName);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        assertEquals(-1L, Preferences.getInstance(context).getLong("player_id"));
        assertEquals("", ((EditText) activity.findViewById(R.id.user)).getText().toString());
        assertTrue(player > 0);
    }

    @Test
    public void theDiscoveryAndLostPasswordLinksOpenTheirPages() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.submit);
        click(R.id.discovery);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), page.getComponent().getClassName());
        assertEquals(context.getString(R.string.login_description_url), page.getStringExtra("WEB_PAGE_URL"));
        click(R.id.lostPassword);
        assertEquals(LoginBuild.LOST_PASSWORD_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("WEB_PAGE_URL"));
    }
}
