/*
 * Robolectric tests of the home's share and follow buttons: which app or page each one starts, and
 * the store offer when a social app is missing. setUp turns social sharing on and clears the
 * started-activity queue, so next() returns only what the test itself caused. click taps a view by
 * id through Home.tap. yes presses the positive button of the latest dialog and idles 100 ms so
 * its action runs.
 */
package com.pelrotia.app.grade4.math.social;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.home();
        Preferences.getInstance(activity).setSocialNetworkEnabled(true);
        // The home start has already queued intents such as its popups; without clearing them,
        // next() would return those first.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void click(int id) {
        Home.tap(activity, id);
    }

    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharingTheAppToTwitterSendsTheTextToTheTwitterApp() {
        Home.install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.composer.ComposerActivity");
        click(R.id.share);
        click(R.id.shareTwitter);
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.composer.ComposerActivity", sent.getComponent().getClassName());
        // The shared text is the Twitter message, then a newline, then the other-apps URL.
        assertEquals(activity.getString(R.string.twitter_feed_message) + "\n" + activity.getString(R.string.otherapps_url),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookAndGooglePlusWithoutTheirAppsOfferTheirStorePages() {
        // No Facebook app is installed in this test, so the tap must show the app_missing dialog
        // naming Facebook.
        click(R.id.share);
        click(R.id.shareFacebook);
        assertEquals(activity.getString(R.string.app_missing, activity.getString(R.string.facebook)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertEquals("market://details?id=com.facebook.katana", next().getDataString());

        click(R.id.shareGoogle);
        // Google+ is missing too and gets the same dialog; yes opens its store page.
        yes();
        assertEquals("market://details?id=com.google.android.apps.plus", next().getDataString());
    }

    @Test
    public void followUsOpensEachLinkInTheAppWhenTheSocialAppsAreMissing() {
        // With activity checks on, the social app intents cannot resolve, so each button must fall
        // back to WebViewActvity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The two arrays run in parallel: buttons[i] must open the page pages[i].
        int[] buttons = {R.id.followFacebook, R.id.followTwitter, R.id.followGoogle, R.id.newsletter, R.id.otherApps};
        int[] pages = {R.string.facebook_url, R.string.twitter_url, R.string.googleplus_url, R.string.newsletter_url, R.string.otherapps_url};
        click(R.id.followUs);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Intent page = next();
            assertEquals(WebViewActvity.class.getName(), page.getComponent().getClassName());
            // The page URL travels in the WEB_PAGE_URL extra.
            assertEquals(activity.getString(pages[i]), page.getStringExtra("WEB_PAGE_URL"));
        }
        // Checks are turned off again before the beta button, whose confirmation opens the beta
        // group link as the intent data.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(R.id.betaTestor);
        yes();
        assertEquals(activity.getString(R.string.beta_testor_group), next().getDataString());
    }
}
