package com.pelrotia.app.grade4.math.social;

import android.webkit.WebView;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.NoticePopupActivity;
import com.pelrotia.app.grade4.math.ParentMailActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private final File subscribers = new File("stubs/server-data/received/subscribers.json");
    private Preferences prefs;

    @Before
    public void setUp() {
        prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private boolean subscribed(String email) {
        try {
            return subscribers.isFile() && new String(Files.readAllBytes(subscribers.toPath()), StandardCharsets.UTF_8).contains("\"" + email + "\"");
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void parentMailIsKeptWhileTheServerIsDownAndSentAtTheNextStart() throws Exception {
        String email = "parent" + System.nanoTime() + "@example.org";
        ActivityController<ParentMailActivity> controller = Robolectric.buildActivity(ParentMailActivity.class).setup();
        ParentMailActivity popup = controller.get();
        Wait.clicksReady();
        ((EditText) popup.findViewById(R.id.editTextEmail)).setText(email);
        popup.findViewById(R.id.mail_submit).performClick();
        Thread.sleep(1000);
        TestApp.idle(1000);
        assertEquals(email, prefs.getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL, ""));
        controller.pause().stop().destroy();
        assertTrue(prefs.getBoolean(Preferences.PrefKey.HAS_FINISHED_PARENT_MAIL, false));

        TestApp.startServer();
        TestApp.launch();
        Wait.until(() -> subscribed(email), 10000);
        Wait.until(() -> prefs.getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL, "").isEmpty(), 5000);
    }

    @Test
    public void closingTheNoticeSetsItsFlagSoItIsNotShownAgain() {
        ActivityController<NoticePopupActivity> controller = Robolectric.buildActivity(NoticePopupActivity.class).setup();
        Wait.clicksReady();
        controller.get().findViewById(R.id.agree).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(prefs.getBoolean(Preferences.PrefKey.HAS_FINISHED_NOTICE_POPUP, false));
        NoticePopupActivity.showIfNeeded(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyOpensInTheAppAndItsLinksStayThere() {
        NavigationActivity home = TestApp.launch().get();
        Wait.clicksReady();
        home.findViewById(R.id.privacy).performClick();
        WebViewActvity page = Robolectric.buildActivity(WebViewActvity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertEquals(page.getString(R.string.privacy_policy_url), shadowOf(view).getLastLoadedUrl());
        String link = page.getString(R.string.terms_of_service_url);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
    }
}
