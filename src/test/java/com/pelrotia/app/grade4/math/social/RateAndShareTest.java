/*
 * Robolectric tests of what the results screen starts after a lesson: the rating screen, the store
 * page it asks for, the level unlocked by accepting, the app picker for free content, and sharing
 * a belt picture. setUp starts the server and a home before each test, and tearDown stops the
 * server. results() shows ResultFragment for lesson g4math.t1.c1 and lets it run; started() then
 * pops intents until one names the wanted class. Home.install gives the store and share intents a
 * handler, so starting them resolves.
 */
package com.pelrotia.app.grade4.math.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.RatingActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.screens.ResultFragment;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the results screen offers beside the score: the rating prompt and sharing the new belt. */
@RunWith(RobolectricTestRunner.class)
public class RateAndShareTest {

    private Context context;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        activity = TestApp.home();
        context = activity.getApplicationContext();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /**
     * Shows the results for g4math.t1.c1 with good as the second argument. It then idles 20000 ms
     * so that what the screen posts, such as starting RatingActivity, has happened before a test
     * looks.
     */
    private void results(int good) {
        activity.showFragmentAppear(ResultFragment.newInstance(
                new LessonDao(context).findByUniqueId("g4math.t1.c1", "g4math.t1"), good, 0, 360000));
        TestApp.idle(20000);
    }

    /**
     * Pops started intents until one whose component contains className. Skipped intents are gone
     * for later calls, and null comes back when none matches.
     */
    private Intent started(String className) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !String.valueOf(intent.getComponent()).contains(className));
        return intent;
    }

    @Test
    public void acceptingTheRatingAfterTheFirstGoodNoteGivesAFreeLevel() {
        // Installs a store handler for this app's market URI so the store request from the rating
        // screen can resolve.
        Home.install(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), "com.android.vending", "com.android.vending.AssetBrowserActivity");
        Group chapter2 = new LessonDao(context).findByUniqueId("g4math.t1.c2", "g4math.t1");
        // Chapter 2 must be locked before the rating, so that the unlock checked below comes from
        // accepting it.
        assertFalse(CampaignSource.create(context).isAvailable(chapter2));
        results(6);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, started(RatingActivity.class.getName())).setup().get();
        TestApp.idle(600);
        rating.findViewById(R.id.rating_accept).performClick();
        // Accepting starts the store page for a result; the test then answers RESULT_OK as if the
        // user came back from rating.
        Intent store = shadowOf(rating).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        shadowOf(rating).receiveResult(store, Activity.RESULT_OK, null);

        // After a positive result the buttons are hidden, the content key g4math is recorded under
        // CONTENT_RACOLED, and chapter 2 becomes available.
        assertEquals(View.GONE, rating.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals("g4math", Preferences.getInstance(context).getString(Preferences.GcmKey.CONTENT_RACOLED, ""));
        assertTrue(CampaignSource.create(context).isAvailable(chapter2));
    }

    @Test
    public void withAFreeContentTheRatingOffersTheAppPickerWhichStaysWhenNoMailAppCanSend() {
        Home.install(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), "com.android.vending", "com.android.vending.AssetBrowserActivity");
        DownloadDao contents = new DownloadDao(context);
        Content selected = contents.findSelected();
        // Marks the selected content as free by its key, which sends the rating to the app picker
        // instead.
        selected.setKey("g4math_free");
        contents.update(selected);
        results(6);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, started(RatingActivity.class.getName())).setup().get();
        TestApp.idle(600);
        rating.findViewById(R.id.rating_accept).performClick();
        shadowOf(rating).receiveResult(shadowOf(rating).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestApp.idle(600);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.selectAppLayout).getVisibility());
        ((GridView) rating.findViewById(R.id.list)).getChildAt(0).performClick();
        // With activity checks on, starting an intent that no installed app handles throws, and no
        // mail app is installed here. The picker must stay visible after that failure, and checks
        // are switched off again right after the tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rating.findViewById(R.id.rating_accept).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.selectAppLayout).getVisibility());
    }

    @Test
    public void aNewBeltIsSharedAsAnImage() {
        // Twitter takes plain text, and Google+ takes JPEG images sent to its own package; the
        // share buttons below start one of each.
        Home.install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.composer.ComposerActivity");
        Home.install(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.google.android.apps.plus"), "com.google.android.apps.plus", "com.google.android.apps.plus.ShareActivity");
        // Both preferences are set before results(4) builds the screen, so the share buttons
        // clicked below are offered.
        Preferences.getInstance(context).setRatingState("consumed");
        Preferences.getInstance(context).setSocialNetworkEnabled(true);
        Progress progress = new UserProgressDao(context).findOrCreateProgress(Preferences.getInstance(context).getLong("player_id"), "g4math");
        // Level 3 is stored in the player's g4math progress before the results are shown.
        progress.setLevel(3);
        new UserProgressDao(context).update(progress);
        results(4);
        View result = activity.getCurrentFragment().getView();

        TestApp.idle(600);
        result.findViewById(R.id.share).performClick();
        result.findViewById(R.id.shareTwitter).performClick();
        Intent tweet = started("com.twitter.composer.ComposerActivity");
        // The shared picture comes as a file URI; the file must exist and hold data.
        Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        File belt = new File(image.getPath());
        assertTrue(belt.length() > 0);
        result.findViewById(R.id.shareGoogle).performClick();
        // Google+ is started for a result and gets the same image URI as Twitter, so one file
        // serves both.
        assertEquals(image, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Going home deletes the belt picture, so no shared image is left behind.
        activity.showHome();
        TestApp.idle(1000);
        assertFalse(belt.exists());
    }
}
