/*
 * Robolectric tests for the popups the home screen starts when the app opens, and for the in-app
 * web page behind the privacy button. Each test gets a home from TestApp and reads what it started
 * through started(), which empties the queue of started intents. The parent-mail test makes its
 * first start with no server and checks that the address waits in Preferences. It then starts the
 * server and a second home, and waits until that preference is cleared before reading what the
 * server received.
 */
package com.pelrotia.app.grade4.math.social;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.NoticePopupActivity;
import com.pelrotia.app.grade4.math.ParentMailActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The popups home opens at its start (parent e-mail, notice) and the pages the app shows itself. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Runs after every test, including those that never start a server, so no server carries into
     * the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /**
     * Pops every intent the activity has started so far and returns their component names as
     * strings. A later call sees only intents started after this one, and an intent with no
     * component shows up as "null".
     */
    private static List<String> started(NavigationActivity activity) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(String.valueOf(intent.getComponent()));
        }
        return names;
    }

    private static Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theParentAddressIsKeptWhileTheServerIsDownAndSentAtTheNextStart() throws Exception {
        // No server is running at this point, so the address typed below cannot be delivered yet.
        assertTrue(started(TestApp.home()).toString().contains(ParentMailActivity.class.getName()));
        ActivityController<ParentMailActivity> popup = Robolectric.buildActivity(ParentMailActivity.class).setup();
        ((EditText) popup.get().findViewById(R.id.editTextEmail)).setText("parent@example.org");
        Home.tap(popup.get(), R.id.mail_submit);
        Thread.sleep(200);
        TestApp.idle(61000);
        popup.pause().stop().destroy();
        // With no server, the submitted address must stay stored under UPLOAD_PARENT_MAIL rather
        // than be lost.
        assertEquals("parent@example.org", prefs().getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL, ""));

        // The server saves what it receives under the directory startServer returns, here in
        // received/subscribers.json.
        File subscribers = new File(TestApp.startServer(), "received/subscribers.json");
        // A second start must not ask again, since an address is already stored.
        assertFalse(started(TestApp.start(ThemeListFragment.class)).toString().contains(ParentMailActivity.class.getName()));
        // The stored address is cleared once the upload succeeds, so waiting for the empty string
        // waits for the send.
        TestApp.until(() -> prefs().getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL, "").isEmpty());
        // The body is one JSON line ending in a newline, carrying the mailing list id read from
        // resources.
        assertEquals("{\"email\":\"parent@example.org\",\"mailing_list\":\"" + RuntimeEnvironment.getApplication().getString(R.string.mailinglist_id) + "\"}\n",
                new String(Files.readAllBytes(subscribers.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theNoticeIsShownUntilItIsClosed() throws Exception {
        assertTrue(started(TestApp.home()).toString().contains(NoticePopupActivity.class.getName()));
        ActivityController<NoticePopupActivity> notice = Robolectric.buildActivity(NoticePopupActivity.class).setup();
        Home.tap(notice.get(), R.id.agree);
        // Tapping agree must finish the notice, and the next start below must not bring it back.
        assertTrue(notice.get().isFinishing());
        notice.pause().stop().destroy();
        assertFalse(started(TestApp.start(ThemeListFragment.class)).toString().contains(NoticePopupActivity.class.getName()));
    }

    @Test
    public void thePrivacyPolicyOpensInTheAppAndItsLinksStayThere() throws Exception {
        NavigationActivity home = TestApp.home();
        Home.tap(home, R.id.privacy);
        // The page is built from the intent the privacy tap started, so it gets the URL the home
        // put in it.
        WebViewActvity page = Robolectric.buildActivity(WebViewActvity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertEquals(page.getString(R.string.privacy_policy_url), shadowOf(view).getLastLoadedUrl());
        String link = page.getString(R.string.terms_of_service_url);
        // True means the WebView client handled the link itself. The last loaded URL then equals
        // the link, so it opened in the same view instead of leaving the app.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
    }
}
