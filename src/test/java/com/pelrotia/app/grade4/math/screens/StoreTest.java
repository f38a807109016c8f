/*
 * Robolectric tests that open the store from a locked chapter or from the home menu, then check
 * what purchases, restores and network loss change in the content data and the ad state. setUp
 * installs content and starts the local server before each test. tearDown stops the server and
 * resets the paid billing flag and the edition overrides, so one test's purchase cannot carry into
 * the next. The helpers build the home activity and walk to a locked chapter. They take the
 * StoreActivity intent that the caller started and launch the store from it. lockedChapters reads
 * lock state from the database, not from the views.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.pelrotia.app.grade4.math.Edition;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.ThemeListActivity;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.UpdateTask;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.ThemeCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestApp.installContent();
        TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
        Billing.paid(false);
        Edition.clear();
    }

    private void install() {
        // Runs the update job for the "g4math" content again; the restore test expects the two
        // chapters to be locked again after this.
        Content content = new DownloadDao(context).findByUniqueId("g4math");
        DownloadManager2.getInstance(context).prepareJob(UpdateTask.create(content, null));
    }

    /** The chapters that the chapter list shows with a lock. */
    private List<String> lockedChapters() {
        // A chapter counts as locked when CampaignSource.isAvailable rejects it. Every chapter of
        // every theme of the selected content is checked, so the result reflects stored data
        // rather than what the screen draws.
        CampaignSource source = CampaignSource.create(context);
        List<String> locked = new ArrayList<>();
        for (Lesson theme : new ContentItemDao(context).findByContent(new DownloadDao(context).findSelected())) {
            for (Group chapter : new LessonDao(context).listByUnit(theme)) {
                if (!source.isAvailable(chapter)) {
                    locked.add(chapter.getTitle());
                }
            }
        }
        return locked;
    }

    /**
     * Depth-first walk that adds every view of the given type to found, the root included, in tree
     * order; the index-based get calls on its result depend on that order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Because the instanceof test sits in the loop condition, a leaf view ends the loop before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private ThemeListActivity home() {
        ThemeListActivity home = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        // The 1000 ms idle lets the home screen load so the theme cells exist before callers
        // search for them.
        TestApp.idle(1000);
        return home;
    }

    /** Home, the first theme, then a tap on its second chapter, which is beyond the free ones. */
    private ThemeListActivity lockedChapter() {
        ThemeListActivity home = home();
        // Index 0 is the first theme cell in tree order; the idle after the tap lets its chapter
        // rows appear.
        views(home.getWindow().getDecorView(), ThemeCellView.class, new ArrayList<ThemeCellView>()).get(0).performClick();
        TestApp.idle(1000);
        // Index 1 is the second chapter row; this tap is expected to start StoreActivity, which
        // storeIntent later picks up.
        views(home.getWindow().getDecorView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(1).performClick();
        return home;
    }

    private ActivityController<StoreActivity> lockedChapterStore() {
        return store(lockedChapter());
    }

    private static Intent storeIntent(Activity caller) {
        Intent intent;
        // Skips any other activities the caller started first. If no StoreActivity intent was
        // recorded, getNextStartedActivity eventually returns null and the loop throws a
        // NullPointerException.
        do {
            intent = shadowOf(caller).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(StoreActivity.class.getName()));
        return intent;
    }

    private static ActivityController<StoreActivity> store(Activity caller) {
        // setup runs the whole lifecycle; the 1500 ms idle gives the store time to fill in its
        // product views before assertions.
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, storeIntent(caller)).setup();
        TestApp.idle(1500);
        return store;
    }

    private ThemeListActivity menu() {
        ThemeListActivity home = home();
        home.getRightDrawer().openMenu(false);
        TestApp.idle(500);
        return home;
    }

    private static String message() throws InterruptedException {
        // Polls at most 40 times, each a 50 ms sleep plus a 50 ms idle, so about 4 s. If no dialog
        // appears it returns null, and the caller's assertEquals reports that clearly.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            TestApp.idle(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void aLockedChaptersStoreShowsItsProductAndAnUnpaidPurchaseLeavesItLocked() {
        List<String> locked = lockedChapters();
        // Before any purchase the first theme is expected to have exactly two locked chapters.
        assertEquals(2, locked.size());
        ActivityController<StoreActivity> store = lockedChapterStore();
        assertEquals("Grade 4 Maths", ((TextView) store.get().findViewById(R.id.textViewStoreHeader)).getText().toString());
        Button unlock = (Button) store.get().findViewById(R.id.buttonUnlockAllTheme);
        // With billing unpaid the unlock button shows "N/A" in place of a price.
        assertEquals("N/A", unlock.getText().toString());

        // An unpaid purchase still closes the store. The same chapters must stay locked, and ads
        // must stay on.
        unlock.performClick();
        TestApp.idle(100);
        assertTrue(store.get().isFinishing());
        assertEquals(locked, lockedChapters());
        assertFalse(BannerAds.isAdFree(context));
    }

    @Test
    public void aPaidPurchaseUnlocksTheContentsChaptersAndMakesTheAppAdFree() {
        // Makes the purchase succeed; tearDown turns this flag off again.
        Billing.paid(true);
        ActivityController<StoreActivity> store = lockedChapterStore();
        store.get().findViewById(R.id.buttonUnlockAllTheme).performClick();
        TestApp.idle(100);
        assertTrue(store.get().isFinishing());
        assertTrue(lockedChapters().isEmpty());
        assertTrue(BannerAds.isAdFree(context));
    }

    @Test
    public void aBoughtContentComesBackWithRestore() throws Exception {
        Billing.paid(true);
        lockedChapterStore().get().findViewById(R.id.buttonUnlockAllTheme).performClick();
        // Reinstalling after the purchase locks both chapters again, so only the restore below can
        // unlock them.
        install();
        assertEquals(2, lockedChapters().size());

        menu().findViewById(R.id.restorePurchases).performClick();
        assertEquals(context.getString(R.string.restore_in_app_purchase_success), message());
        assertTrue(lockedChapters().isEmpty());
    }

    @Test
    public void restoringFromTheMenuWithNothingOwnedSaysSo() throws Exception {
        menu().findViewById(R.id.restorePurchases).performClick();
        assertEquals(context.getString(R.string.restore_in_app_purchase_nothing), message());
    }

    @Test
    public void removingAdsFromTheMenuMakesTheAppAdFree() {
        Billing.paid(true);
        ThemeListActivity home = menu();
        // Paying alone does not stop ads here; only the remove-ads purchase from the store does.
        assertTrue(BannerAds.shouldShowAds(context));
        home.findViewById(R.id.removeAdsButton).performClick();
        // The menu's remove-ads button starts the store, and store() launches it from that intent.
        ActivityController<StoreActivity> store = store(home);
        store.get().findViewById(R.id.removeAdsButton).performClick();
        TestApp.idle(100);
        assertTrue(store.get().isFinishing());
        assertFalse(BannerAds.shouldShowAds(context));
    }

    @Test
    public void aStoreThatLosesTheNetworkSaysSoAndCloses() throws Exception {
        // Unlike store(), nothing idles before the network is removed.
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, storeIntent(lockedChapter())).setup();
        // A null active network info makes the device look offline to the store.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.internet_error), message());
        // Dismissing the error dialog is what must make the store finish.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        TestApp.idle(100);
        assertTrue(store.get().isFinishing());
    }

    @Test
    @Config(shadows = Edition.class)
    public void theFullVersionOpensItsMarketPage() {
        // The Edition shadow lets this test override the boolean resource; tearDown clears the
        // override.
        Edition.set(R.bool.flag_full_version, true);
        ActivityController<StoreActivity> store = lockedChapterStore();
        store.get().findViewById(R.id.accept).performClick();
        Intent market = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is the market URI prefix joined directly to the full-version string.
        assertEquals(context.getString(R.string.uri_app_market) + context.getString(R.string.full_version), market.getDataString());
    }
}
