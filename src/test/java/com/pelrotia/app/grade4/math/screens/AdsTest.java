/*
 * Robolectric tests that drive the whole app against a local test server to check campaign
 * advertising: startup and between-action video interstitials, image interstitials, chapter and
 * exercise banners, daily capping, skins, and campaign updates or removals from the served
 * catalogue. setUp resets the app and starts the server before every test. Helpers then either
 * rewrite the served catalogue JSON (publish) or rebuild the served campaign zip (repack) before
 * the app fetches them. The app is then launched, and PhoneDownloads completes the downloads it
 * requests before the assertions run on fragments, started intents, dialogs and DAO rows. Work
 * that crosses threads is awaited with TestApp.until or TestApp.idle.
 */
package com.pelrotia.app.grade4.math.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrotia.app.grade4.math.InterstitialAdActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.PhoneDownloads;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.ReadyPopupActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.AdCampaignDao;
import com.pelrotia.app.grade4.math.dao.AdDao;
import com.pelrotia.app.grade4.math.dao.ContentRepository;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.google.android.gms.ads.AdView;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.download.ConfigUpdater;
import com.pelrotia.app.grade4.math.widget.BannerAdView;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.ThemeCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.answer;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.exercise;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.next;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AdsTest {

    /**
     * Campaign link expected in the data of any activity started by tapping an ad; startup videos
     * pass it explicitly, while the banner test expects it from the served campaign files.
     */
    private static final String CONTEST_PAGE = "http://127.0.0.1:8089/paperboy/pages/contest.html";

    private Context app;
    /**
     * Root folder of the files the test server serves. publish and repack rewrite files here in
     * place, so a change only counts if it happens before the app fetches that file.
     */
    private File server;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so the application object fetched next starts from empty
        // preferences and databases.
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Downloads are routed through PhoneDownloads before the server starts, so no request made
        // at launch can bypass it.
        PhoneDownloads.install();
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /** Launches the app and lets the phone finish the downloads the start asks for until the screen shows. */
    private NavigationActivity launch(Class<?> screen) throws Exception {
        // Robolectric does not run downloads or start activities by itself. The condition is
        // polled until finish(true) has completed the pending downloads and the requested fragment
        // is current; the idle then lets posted UI work settle.
        NavigationActivity activity = TestApp.launch().get();
        TestApp.until(() -> PhoneDownloads.finish(true) != null && screen.isInstance(activity.getCurrentFragment()));
        TestApp.idle(1000);
        return activity;
    }

    /** Launches the app with the bundled content installed, past its tutorial, to the themes. */
    private NavigationActivity home() throws Exception {
        // Content is installed and the tutorial marked done before launching, so the start lands
        // on the themes, which is what the launch helper waits for.
        TestApp.installContent();
        Preferences.getInstance(app).setTutorialCompleted(true);
        return launch(ThemeListFragment.class);
    }

    /**
     * Plain text replacement over the whole catalogue, replacing every occurrence. If from is
     * absent, the file is written back unchanged and the test only fails later on its assertions.
     */
    private void publish(String from, String to) throws Exception {
        File file = new File(server, "app/grade4-math.json");
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace(from, to).getBytes());
    }

    /** The app's 8-hour timer refreshes the catalogue from the server. */
    private void eightHoursLater() {
        // The stored time is in seconds and set nine hours back, beyond the eight-hour window, so
        // refreshIfStale performs a fetch instead of returning early.
        Preferences.getInstance(app).putLong("vf4hr1vsh", System.currentTimeMillis() / 1000 - 9 * 3600);
        ConfigUpdater.getInstance(app).refreshIfStale();
        TestApp.idle(1000);
    }

    /** The served campaign package with a startup video added (test-only: it would show at every start). */
    private void addVideo(String startup) throws Exception {
        // Inserts a startups array just before the interstitials key of campaign.json and adds a
        // 64-byte video.mp4. The tests only check that it is extracted as a file and drive
        // playback through the video shadow.
        repack("\"interstitials\"", "\"startups\": [" + startup + "], \"interstitials\"", "video.mp4", new byte[64]);
    }

    /** The served campaign package with its campaign.json edited and the given files, name then bytes, added. */
    private void repack(String from, String to, Object... added) throws Exception {
        // The whole zip is rebuilt in memory because the served file cannot be read and
        // overwritten at the same time.
        File zip = new File(server, "campaigns/contest.zip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(entry).readAllBytes();
                // Each entry gets a fresh ZipEntry carrying only its name, so the output stream
                // recomputes sizes and CRCs for the edited campaign.json.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals("campaign.json") ? new String(data).replace(from, to).getBytes() : data);
            }
            // added must alternate a String name and a byte[] body; an odd count throws
            // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
            for (int i = 0; i < added.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) added[i]));
                out.write((byte[]) added[i + 1]);
            }
        }
        // Written after the try block so the zip's central directory is flushed and the input
        // ZipFile is closed before the file is replaced.
        Files.write(zip.toPath(), bytes.toByteArray());
    }

    /** The campaign names the installed content as its quiz; its skin brings the badge text and the splash background. */
    private void quizCampaign() throws Exception {
        byte[] picture;
        try (ZipFile zip = new ZipFile(new File(server, "campaigns/contest.zip"))) {
            // The existing banner.png bytes are reused as the splash background so the skin holds
            // an image that decodes.
            picture = zip.getInputStream(zip.getEntry("banner.png")).readAllBytes();
        }
        // The description added after the version names the installed content's uid, which makes
        // this campaign that content's quiz; the skin strings supply the badge text the theme
        // cells show.
        repack("\"version\": 1,", "\"version\": 1, \"description\": \"g4math\",",
                "skinning/strings.json", "{\"quiz_inedit\": \"Contest quiz\"}".getBytes(),
                "skinning/drawable/splash_background.png", picture);
        TestApp.installContent();
        Preferences.getInstance(app).setTutorialCompleted(true);
    }

    @Test
    public void aStartupVideoShowsAfterTheSplashOpensItsLinkAndClosesAfterItsDelayOnce() throws Exception {
        // With minimumPlayback 2, the close button is tapped once before and once after seeking to
        // 2000 ms; only the second tap finishes the activity.
        addVideo("{\"video\": \"video.mp4\", \"url\": \"" + CONTEST_PAGE + "\", \"minimumPlayback\": 2, \"presentation\": 3}");
        NavigationActivity activity = TestApp.launch().get();
        // The startup ad is started for a result from the launcher activity, so the test waits
        // until it is queued and then builds it by hand.
        TestApp.until(() -> PhoneDownloads.finish(true) != null && shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent ad = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(ad.getBooleanExtra("IS_STARTUP", false));
        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get();
        VideoView video = shown.findViewById(R.id.videoView);
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());

        // A touch down on the video alone opens the campaign link.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(CONTEST_PAGE, shadowOf(shown).getNextStartedActivity().getDataString());
        shown.findViewById(R.id.btnVideoWaitOrClose).performClick();
        assertFalse(shown.isFinishing());
        video.seekTo(2000);
        shown.findViewById(R.id.btnVideoWaitOrClose).performClick();
        assertTrue(shown.isFinishing());

        // Returning the result to the launcher lets it continue past the splash; afterwards AdDao
        // holds no current ad, which is what limits the startup video to one showing.
        shadowOf(activity).receiveResult(ad, Activity.RESULT_OK, null);
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof ContentListFragment);
        assertNull(new AdDao(app).findCurrent());
    }

    @Test
    public void aForcedVideoBetweenActionsClosesOnlyOnceFullyViewedAndKeepsToItsCapping() throws Exception {
        // A capping of 1 and two showInterstitial calls. The activity kept from the loop is the
        // second one started, and that is where playback is checked.
        addVideo("{\"video\": \"video.mp4\", \"minimumPlayback\": 2, \"presentation\": 4, \"capping\": 1}");
        NavigationActivity activity = launch(ContentListFragment.class);
        InterstitialAdActivity shown = null;
        for (int i = 0; i < 2; i++) {
            BannerAds.showInterstitial(activity);
            shown = Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        }
        VideoView video = shown.findViewById(R.id.videoView);
        String path = shadowOf(video).getVideoPath();
        // The shadow player only prepares a source with registered media info. The 4000 ms
        // duration is given both to the player and to the video view, so progress can be compared
        // with the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        TestApp.until(() -> shadowOf(video).getOnPreparedListener() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(video).setDuration(4000);

        // At 3000 ms the video is past its 2 s minimumPlayback, yet close is refused. This forced
        // video only closes once seeked to 4000 ms and the completion listener has fired.
        video.seekTo(3000);
        shown.findViewById(R.id.btnVideoWaitOrClose).performClick();
        assertFalse(shown.isFinishing());
        video.seekTo(4000);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        shown.findViewById(R.id.btnVideoWaitOrClose).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(1, new ContentRepository(app).getItemsFor(new QuizDao(app).getSelected()).size());
    }

    @Test
    public void aCampaignSyncsFromTheServerAndInstalls() throws Exception {
        // No setup beyond the running server: the campaign, its quiz content and its banner file
        // all come from the first launch's sync.
        NavigationActivity activity = TestApp.launch().get();
        TextView title = activity.findViewById(R.id.appNameTextView);
        TestApp.until(() -> PhoneDownloads.finish(true) != null && activity.getCurrentFragment() instanceof ContentListFragment);

        Campaign contest = new QuizDao(app).getSelected();
        assertEquals("Maths contest", contest.getName());
        assertFalse(contest.isFree());
        assertEquals(1, new AdCampaignDao(app).listByQuiz(contest).size());
        assertEquals(1, new ContentRepository(app).getItemsFor(contest).size());
        assertTrue(new File(ContextPaths.getCampaignPath(app, contest), "banner.png").isFile());
        // The title colour is read from the campaign's installed data and checked as a full ARGB
        // value.
        assertEquals(0xFFFFD700, title.getCurrentTextColor());
    }

    @Test
    public void aCampaignNamingTheContentAsItsQuizInstallsAndBadgesEachThemeOnce() throws Exception {
        // The app is launched, reset and launched again, so the badges checked come from a second
        // start over installed data. Exactly two cells with the skin's text means badging is not
        // repeated on restart.
        quizCampaign();
        launch(ThemeListFragment.class);
        TestApp.fresh();
        NavigationActivity activity = launch(ThemeListFragment.class);

        List<ThemeCellView> themes = ExerciseScreen.views(activity.getCurrentFragment().getView(), ThemeCellView.class, new ArrayList<ThemeCellView>());
        assertEquals(2, themes.size());
        for (ThemeCellView theme : themes) {
            assertEquals("Contest quiz", ((TextView) theme.findViewById(R.id.quizBrand)).getText().toString());
        }
    }

    @Test
    public void theSplashShowsTheCampaignSkinsBackground() throws Exception {
        quizCampaign();
        NavigationActivity activity = TestApp.launch().get();
        ImageView background = activity.findViewById(R.id.background);
        TestApp.until(() -> PhoneDownloads.finish(true) != null && activity.getCurrentFragment() instanceof ThemeListFragment);

        // The width checked is that of the bitmap decoded from the banner.png bytes that
        // quizCampaign copied into the skin.
        assertEquals(320, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    /** From home: taps the first theme, as the player does; returns the chapter list's banner. */
    private static View chapterBanner(NavigationActivity activity) {
        // The first ThemeCellView is tapped. The banner returned is the first child of the chapter
        // screen's adsLayout, left uncast so each caller checks its own type.
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ThemeCellView.class, new ArrayList<ThemeCellView>()).get(0).performClick();
        TestApp.idle(1000);
        return ((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.adsLayout)).getChildAt(0);
    }

    /** Opens the first chapter, earns its test with four right answers, starts it and leaves it. */
    private static void leaveATest(NavigationActivity activity) {
        // Four right answers earn the chapter test. Its ready popup is started for a result, and
        // replying RESULT_OK with a 4-second idle lets the test begin before the back press leaves
        // it.
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(0).performClick();
        TestApp.idle(1000);
        ExerciseFragment fragment = exercise(activity);
        for (int i = 0; i < 4; i++) {
            shown(fragment);
            answer(fragment, true);
            next(fragment);
        }
        Intent ready = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReadyPopupActivity.class.getName(), ready.getComponent().getClassName());
        shadowOf(activity).receiveResult(ready, Activity.RESULT_OK, null);
        TestApp.idle(4000);
        shown(fragment);
        activity.onBackPressed();
        TestApp.idle(1000);
    }

    @Test
    public void theCampaignsBannerShowsOnTheChaptersAndItsInterstitialOnLeavingATest() throws Exception {
        NavigationActivity activity = home();

        BannerAdView banner = (BannerAdView) chapterBanner(activity);
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
        banner.getChildAt(0).performClick();
        assertEquals(CONTEST_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        leaveATest(activity);

        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), ad.getComponent().getClassName());
        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get();
        Campaign contest = new QuizDao(app).getSelected();
        // After the interstitial has shown once, the campaign item's remaining capping is 1.
        assertEquals(1, new ContentRepository(app).getItemsFor(contest).get(0).getCappingLeft());
        shown.findViewById(R.id.imageView).performClick();
        assertEquals(CONTEST_PAGE, shadowOf(shown).getNextStartedActivity().getDataString());
        shown.findViewById(R.id.btnCloseImageInterstitial).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void withoutACampaignTheAdMobBannerAndInterstitialShow() throws Exception {
        // With the server stopped no campaign installs. The receiver records the displayed flag of
        // every interstitial toggle broadcast, in order.
        TestApp.stopServer();
        List<Boolean> interstitial = new ArrayList<>();
        BroadcastHelper.register(app, BroadcastHelper.PowerAdEvent.INTERSTITIAL_TOGGLE, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                interstitial.add(intent.getBooleanExtra("displayed", false));
            }
        });
        NavigationActivity activity = home();

        assertTrue(chapterBanner(activity) instanceof AdView);
        leaveATest(activity);

        // The expected order is one toggle to displayed followed by one back.
        assertEquals(Arrays.asList(true, false), interstitial);
        // Every started intent is drained, so a campaign interstitial anywhere in the queue fails
        // the test.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aCampaignUpdateOffersARestartAndIsInstalledAtTheNextStart() throws Exception {
        launch(ContentListFragment.class);
        // The match includes the line break, so only a version value that ends its line is bumped
        // to 2.
        publish("\"version\": 1\n", "\"version\": 2\n");
        eightHoursLater();

        assertEquals(app.getString(R.string.udpate_available), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Before the restart the selected campaign still reports hasLink; after TestApp.fresh and
        // a relaunch it no longer does, and its single ad campaign is kept.
        assertTrue(new QuizDao(app).getSelected().hasLink());
        TestApp.fresh();
        launch(ContentListFragment.class);

        Campaign contest = new QuizDao(app).getSelected();
        assertFalse(contest.hasLink());
        assertEquals(1, new AdCampaignDao(app).listByQuiz(contest).size());
    }

    @Test
    public void aCampaignDroppedFromTheCatalogueGoesWithANotice() throws Exception {
        launch(ContentListFragment.class);
        File folder = new File(ContextPaths.getCampaignPath(app, new QuizDao(app).getSelected()));
        assertTrue(folder.isDirectory());
        // The campaigns array is emptied and its former entries moved under a dropped key. The
        // refresh that follows must remove the active quiz, its folder and every ad campaign row.
        publish("\"campaigns\": [", "\"campaigns\": [], \"dropped\": [");
        eightHoursLater();

        assertEquals(app.getString(R.string.on_going_campaign_delete), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(new QuizDao(app).getActive());
        assertFalse(folder.exists());
        assertEquals(0, new AdCampaignDao(app).listAll().size());
    }

    @Test
    public void aCappedInterstitialStopsForTheDayAndComesBackTheNextDay() throws Exception {
        NavigationActivity activity = launch(ContentListFragment.class);
        List<Boolean> shown = new ArrayList<>();
        for (int day = 0; day < 2; day++) {
            // The inner loop runs three times on day 0 (3 - 0) and once on day 1 (3 - 2). Every
            // shown interstitial is built and finished, so only capping can hold back the next
            // one.
            for (int i = 0; i < 3 - day * 2; i++) {
                BannerAds.showInterstitial(activity);
                Intent ad = shadowOf(activity).getNextStartedActivity();
                shown.add(ad != null);
                if (ad != null) {
                    Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get().finish();
                }
            }
            // Writing -1 under this preference key between rounds lets day 1's single call show an
            // interstitial again after day 0's third call was refused.
            Preferences.getInstance(app).putInt("IIT6Zo83BYRZEo$@", -1);
        }

        assertEquals(Arrays.asList(true, true, false, true), shown);
    }

    @Test
    public void theExerciseBannerShowsAndHidesForTheCataloguesTimes() throws Exception {
        // The replacement includes the line break and indentation, so it must match the served
        // file's formatting exactly, or the defaults of 7 and 30 stay in place.
        publish("\"adHideDelay\": 7,\n    \"adShowDelay\": 30", "\"adHideDelay\": 3,\n    \"adShowDelay\": 10");
        NavigationActivity activity = home();
        ExerciseScreen.openChapter(activity, 0, 0);
        ViewGroup banner = activity.getCurrentFragment().getView().findViewById(R.id.adsLayout);
        // A connectivity broadcast prompts the exercise screen to begin its banner cycle.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        StringBuilder shown = new StringBuilder();
        for (int second = 0; second < 24; second++) {
            TestApp.idle(1000);
            // Each sample is the banner's child count taken after a one-second idle. The expected
            // run is 2 zeros, 9 ones, 2 zeros, 9 ones, 2 zeros, 24 samples in all.
            shown.append(banner.getChildCount());
        }

        // sampled each second: out for the 3 s hide delay, in for the 10 s show delay, again and again
        assertEquals("001111111110011111111100", shown.toString());
    }

    @Test
    public void practiceShowsAnInterstitialEveryCatalogueNumberOfQuestions() throws Exception {
        // With a frequency of 2, and the first load counted as an action, interstitials appear
        // after questions 1 and 3 but not 2.
        publish("\"interstitialFrequency\": 8", "\"interstitialFrequency\": 2");
        NavigationActivity activity = home();
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);

        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            shown(fragment);
            answer(fragment, true);
            next(fragment);
            int count = 0;
            // All intents started during a question are drained, so each digit counts only that
            // question's interstitials.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                count += started.getComponent().getClassName().equals(InterstitialAdActivity.class.getName()) ? 1 : 0;
            }
            ads.append(count);
        }

        // the first question's load counts as a user action too
        assertEquals("101", ads.toString());
    }
}
