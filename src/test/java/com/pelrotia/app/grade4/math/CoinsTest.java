/*
 * Robolectric end-to-end tests of the coin and gift flows: the home screen's gift button, the
 * email step and scratch card in GameActivity, the power-ups screen, the refill screen, and
 * contest campaigns handled through a LocalServer. Before each test, setUp calls TestApp.fresh,
 * then starts the server and installs content; tearDown stops the server. Each step is followed by
 * reading the player back through UserDao. Activities that were started by intent are built with
 * next(), and background work is driven by idling or polling the main looper.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.screens.CardScratchFragment;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;
import com.pelrotia.app.grade4.math.widget.ErasableImageView;
import com.pelrotia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private Context app;
    /**
     * Assigned by winTheContest so the offline test can later resume the same home screen it
     * paused.
     */
    private ActivityController<ThemeListActivity> home;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.startServer();
        app = RuntimeEnvironment.getApplication();
        TestApp.installContent();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /**
     * Idles before and after the click, so posted work has finished before the click and the
     * click's own posted work runs before the next assertion. performClick must return true,
     * meaning a click listener handled it.
     */
    private static void click(View view) {
        TestApp.idle(600);
        assertTrue(view.performClick());
        TestApp.idle(100);
    }

    /**
     * Polls up to 400 times at 25 ms of real time, about ten seconds, and idles the main looper on
     * each pass so results from other threads get delivered. Fails if the condition is still false
     * at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestApp.idle(100);
    }

    /**
     * Reads the stored player each time, so assertions see saved values and not an object held
     * earlier.
     */
    private Lifelines player() {
        return new UserDao(app).getCurrentUser();
    }

    /** The activity the given one started last, built and resumed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the start
        // that follows the previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theFirstGiftAsksAnEmailThenAScratchSpendsACoinAndAppliesItsPrize() {
        ThemeListActivity home = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        click(home.findViewById(R.id.giftButton));
        GameActivity game = next(home, GameActivity.class);

        ((TextView) game.findViewById(R.id.email)).setText("kid@example.com");
        // With the checkbox still unchecked, the action leaves the email form on screen.
        click(game.findViewById(R.id.action));
        assertNotNull(game.findViewById(R.id.email));
        ((CheckBox) game.findViewById(R.id.checkBox)).setChecked(true);
        // Set before the form is accepted, so the scratch that follows yields the three time,
        // switch and joker lifelines asserted below.
        PowerUpManager.jackpotPending = true;
        click(game.findViewById(R.id.action));
        assertTrue(Preferences.getInstance(app).getBoolean(Preferences.PrefKey.POWER_UP_EMAIL, false));

        CardScratchFragment card = (CardScratchFragment) game.getFragmentManager().findFragmentById(R.id.mainLayout);
        ErasableImageView cover = (ErasableImageView) game.findViewById(R.id.cardCover);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the cover is enough to spend a coin, leaving one coin with one
        // used.
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1, player().getCount());
        assertEquals(1, player().getUsed());
        // Called directly instead of erasing the whole cover by touch.
        card.onDiscover(cover);
        Lifelines player = player();
        assertEquals(3, player.getTime());
        assertEquals(3, player.getSwitch());
        assertEquals(3, player.getJoker());

        click(game.findViewById(R.id.action));
        assertTrue(game.isFinishing());

        // The first launch shows "x3" and a dialog. After ShadowDialog.reset, a second launch
        // shows none, so that dialog appears only once.
        PowerUpsActivity powerUps = Robolectric.buildActivity(PowerUpsActivity.class).setup().get();
        assertEquals("x3", ((TextView) powerUps.findViewById(R.id.powerCount)).getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.reset();
        Robolectric.buildActivity(PowerUpsActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutCoinsTheGiftLeadsToTheRefillScreenAfterTenScratchesToComeBackAndTheNextDayToTheGame() {
        UserDao dao = new UserDao(app);
        Lifelines player = player();
        // With no coins, the gift leads to the refill screen instead of the game.
        player.setCount(0);
        dao.update(player);
        ActivityController<ThemeListActivity> home = Robolectric.buildActivity(ThemeListActivity.class).setup();
        click(home.get().findViewById(R.id.giftButton));
        next(home.get(), CoinsRefillActivity.class);

        // With ten used, the gift opens the come-back screen, whose text contains that number.
        player.setUsed(10);
        dao.update(player);
        click(home.get().findViewById(R.id.giftButton));
        GameComeBackActivity comeBack = next(home.get(), GameComeBackActivity.class);
        assertTrue(((TextView) comeBack.findViewById(R.id.textView)).getText().toString().contains("10"));

        // Storing the previous year under this key and then pausing and resuming home gives the
        // state asserted below: two coins and none used. After that, the gift opens the game
        // again.
        Preferences.getInstance(app).putInt("B#9jH8q6eaHBsvRe", Calendar.getInstance().get(Calendar.YEAR) - 1);
        home.pause().resume();
        assertEquals(2, player().getCount());
        assertEquals(0, player().getUsed());
        click(home.get().findViewById(R.id.giftButton));
        next(home.get(), GameActivity.class);
    }

    /** From home, enters the campaign's contest as the device androidId, wins it and scratches the card. */
    private GameActivity winTheContest(String androidId) throws Exception {
        home = Robolectric.buildActivity(ThemeListActivity.class).setup();
        // Loads the app data and a campaign read from the campaign.json entry of the contest zip,
        // so the gift runs as a contest.
        JsonLoader.load(new FileInputStream("stubs/server-data/app/grade4-math.json"), app);
        try (ZipFile zip = new ZipFile("stubs/server-data/campaigns/contest.zip")) {
            new CampaignManager(app).persistCampaign(new String(
                    zip.getInputStream(zip.getEntry("campaign.json")).readAllBytes(), StandardCharsets.UTF_8));
        }
        // Each caller passes its own id, so the device identity differs between the online and
        // offline tests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // The field is static, so it is set back to 50 in finally to keep it out of later tests.
        LocalServer.drawChance = 100;
        try {
            click(home.get().findViewById(R.id.giftButton));
            GameActivity game = next(home.get(), GameActivity.class);
            // Paused here so the offline test can resume home and see its gift button change.
            home.pause();
            // In the contest, one press of action comes before the email fields are filled, unlike
            // the plain gift flow.
            click(game.findViewById(R.id.action));
            ((TextView) game.findViewById(R.id.email)).setText("kid@example.com");
            ((CheckBox) game.findViewById(R.id.checkBox)).setChecked(true);
            click(game.findViewById(R.id.action));

            final TextView prize = (TextView) game.findViewById(R.id.reward);
            // The reward text appears only after background work, so it is polled instead of
            // asserted at once.
            waitFor(() -> prize.getVisibility() == View.VISIBLE);
            assertEquals("A maths board game", prize.getText().toString());
            CardScratchFragment card = (CardScratchFragment) game.getFragmentManager().findFragmentById(R.id.mainLayout);
            ErasableImageView cover = (ErasableImageView) game.findViewById(R.id.cardCover);
            long now = SystemClock.uptimeMillis();
            cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            // The scratch spends a coin and leaves a reward pending until it is claimed.
            assertEquals(1, player().getCount());
            assertTrue(CampaignObservable.hasPendingReward(app));
            card.onDiscover(cover);
            return game;
        } finally {
            LocalServer.drawChance = 50;
        }
    }

    @Test
    public void aContestScratchRegistersWithTheServerAndAWinClaimsItsReward() throws Exception {
        GameActivity game = winTheContest("contest-online");
        click(game.findViewById(R.id.action));
        // Claiming runs in the background. The email view then shows a confirmation with the
        // address, and nothing remains pending.
        waitFor(() -> game.findViewById(R.id.email) != null && !CampaignObservable.hasPendingReward(app));
        assertEquals(game.getString(R.string.contest_confirmation_email, "kid@example.com"),
                ((TextView) game.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aWinUnclaimedOfflineWaitsAsAGiftAlertAndIsClaimedWhenTheConnectionReturns() throws Exception {
        GameActivity game = winTheContest("contest-offline");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        // With no active network the claim cannot go through. Answering the dialog's negative
        // button leaves the deadline shown.
        click(game.findViewById(R.id.action));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, game.findViewById(R.id.deadline).getVisibility());

        home.resume();
        ImageButton gift = (ImageButton) home.get().findViewById(R.id.giftButton);
        // On resume, the pending reward turns the gift button into its alert drawable, and tapping
        // it reopens the game with the deadline.
        assertEquals(R.drawable.button_gift_alert, shadowOf(gift.getDrawable()).getCreatedFromResId());
        click(gift);
        assertEquals(View.VISIBLE, next(home.get(), GameActivity.class).findViewById(R.id.deadline).getVisibility());

        network.setActiveNetworkInfo(online);
        // Restoring the network and sending the connectivity broadcast starts the claim, which is
        // polled until nothing is pending.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !CampaignObservable.hasPendingReward(app));
        boolean announced = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Uses |= over every shown dialog, so a match anywhere counts, not only in the latest
            // dialog.
            announced |= dialog instanceof AlertDialog
                    && "A maths board game".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(announced);
    }

    @Test
    public void ratingTheAppGivesOneCoinOnceAndADailyShareAnother() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.uri_app_market) + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registers a store for the market intent so the rate click resolves to an activity.
        // Social networks are enabled next so the share option can appear.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        Preferences.getInstance(app).setSocialNetworkEnabled(true);
        int coins = player().getCount();

        ActivityController<CoinsRefillActivity> refill = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
        assertEquals(View.VISIBLE, refill.get().findViewById(R.id.firstLayout).getVisibility());
        click(refill.get().findViewById(R.id.rate));
        assertEquals(market.getData(), shadowOf(refill.get()).getNextStartedActivity().getData());
        // Two resume cycles still add only one coin, so the rating reward is given once.
        refill.pause().resume();
        refill.pause().resume();
        assertEquals(coins + 1, player().getCount());

        refill = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
        // Once rated, the first layout is hidden on a new launch.
        assertEquals(View.GONE, refill.get().findViewById(R.id.firstLayout).getVisibility());
        click(refill.get().findViewById(R.id.facebook));
        refill.pause().resume();
        refill.pause().resume();
        // The share adds one more coin, again only once across two resumes.
        assertEquals(coins + 2, player().getCount());

        refill = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
        // After the share, a new launch hides the share button.
        assertEquals(View.GONE, refill.get().findViewById(R.id.shareFacebook).getVisibility());
    }
}
