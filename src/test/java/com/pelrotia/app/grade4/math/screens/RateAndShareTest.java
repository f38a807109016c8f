package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.RatingActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Progress;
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
        context = ExerciseScreen.installContent();
        activity = ExerciseScreen.home();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private void results(int good) {
        activity.showFragmentAppear(ResultFragment.newInstance(
                new LessonDao(context).findByUniqueId("g4math.t1.c1", "g4math.t1"), good, 0, 360000));
        TestApp.idle(20000);
    }

    /** The phone has an app that handles the intent. */
    private void install(Intent intent, String packageName, String activityName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = activityName;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    private static void clicksReady() {
        Application.acquireSlot(Integer.MIN_VALUE);
        TestApp.idle(600);
    }

    private Intent started(Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void acceptingTheRatingAfterTheFirstGoodNoteGivesAFreeLevel() {
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), "com.android.vending", "com.android.vending.AssetBrowserActivity");
        Group chapter2 = new LessonDao(context).findByUniqueId("g4math.t1.c2", "g4math.t1");
        assertFalse(CampaignSource.create(context).isAvailable(chapter2));
        results(6);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, started(RatingActivity.class)).setup().get();
        clicksReady();
        rating.findViewById(R.id.rating_accept).performClick();
        Intent store = shadowOf(rating).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        shadowOf(rating).receiveResult(store, Activity.RESULT_OK, null);

        assertEquals(View.GONE, rating.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals("g4math", Preferences.getInstance(context).getString(Preferences.GcmKey.CONTENT_RACOLED, ""));
        assertTrue(CampaignSource.create(context).isAvailable(chapter2));
    }

    @Test
    public void aNewBeltIsSharedAsAnImage() {
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.composer.ComposerActivity");
        install(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.google.android.apps.plus"), "com.google.android.apps.plus", "com.google.android.apps.plus.ShareActivity");
        Preferences.getInstance(context).setRatingState("consumed");
        Preferences.getInstance(context).setSocialNetworkEnabled(true);
        Progress progress = new UserProgressDao(context).findOrCreateProgress(Preferences.getInstance(context).getLong("player_id"), "g4math");
        progress.setLevel(3);
        new UserProgressDao(context).update(progress);
        results(4);
        ResultFragment result = (ResultFragment) activity.getCurrentFragment();
        File belt = new File(result.shareImagePath);
        assertTrue(belt.length() > 0);

        clicksReady();
        result.getView().findViewById(R.id.share).performClick();
        result.getView().findViewById(R.id.shareTwitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
        assertEquals(Uri.fromFile(belt), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        result.getView().findViewById(R.id.shareGoogle).performClick();
        assertEquals(Uri.fromFile(belt), shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.showHome();
        TestApp.idle(1000);
        assertFalse(belt.exists());
    }
}
