/*
 * Hosts the app's main screen: a single content area (mainLayout) whose fragment is swapped
 * through showFragment and its animated wrappers, flanked by a right menu drawer and a left lesson
 * drawer. onCreate reads any notification extras, builds the drawers, runs first-start, migration
 * and version checks against Preferences, then shows the splash fragment. Each fragment swap
 * recomputes which drawers respond to bezel swipes, so drawer state follows the type of the shown
 * fragment. Key, touch and back events are offered to the current fragment, and key events also to
 * the menu fragment, before default handling. The three broadcast receivers are live only between
 * onStart and onStop.
 */
package com.pelrotia.app.grade4.math;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade4.math.screens.ExerciseFragment;
import com.pelrotia.app.grade4.math.screens.MenuFragment;
import com.pelrotia.app.grade4.math.screens.ResultFragment;
import com.pelrotia.app.grade4.math.screens.SplashFragment;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;
import com.pelrotia.app.grade4.math.screens.TutorialFragment;
import com.pelrotia.app.grade4.math.screens.ChapterListFragment;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.notifications.NotificationHelper;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.BaseFragmentActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class NavigationActivity extends BaseFragmentActivity {

    private static final String logTag = NavigationActivity.class.getName();
    /**
     * Null until onCreate assigns it; loadObbData, initFirstStartup and checkAppVersion read it,
     * and onCreate calls them only after that assignment.
     */
    private Preferences preferences = null;

    private MenuDrawer rightDrawer;
    private MenuDrawer leftDrawer;
    /**
     * drawerEnabled and lessonDrawerEnabled mirror the touch modes last set on the two drawers;
     * onKeyUp and outside callers read them through the getters.
     */
    private boolean drawerEnabled;
    private boolean lessonDrawerEnabled;
    private View drawerHandle;
    private MenuFragment menuFragment;
    /**
     * Created once per activity instance; onStart registers them and onStop unregisters them.
     */
    private final BroadcastReceiver connectivityReceiver = new RefreshReceiver(this);
    private final BroadcastReceiver campaignDeletedReceiver = new DeleteCampaignReceiver(this);
    private final BroadcastReceiver campaignUpdateReceiver = new NavigationReceiver(this);

    CampaignObservable campaignObservable;

    /**
     * Called from checkAppVersion only when the stored version differs from versionCode. The
     * bundled JSON is reloaded only if OBB_VERSION is below the current version and full-size
     * downloads exist. E.g. OBB_VERSION 40, versionCode 41, with full-size downloads: JsonLoader
     * runs and OBB_VERSION becomes 41. Without such downloads OBB_VERSION stays 40, and the check
     * runs again only at the next version change.
     */
    private void loadObbData(int appVersion) {
        // The registration id is overwritten on every version change, before the reload check.
        preferences.putString(Preferences.GcmKey.GCM_REGISTRATION_ID, "");

        DownloadDao downloadDao = new DownloadDao(this);
        boolean loadFullList = preferences.getInt("OBB_VERSION") < appVersion && downloadDao.hasFullSizeDownloads();
        if (loadFullList) {
            JsonLoader.load(getResources().openRawResource(R.raw.json), this);
            preferences.putInt("OBB_VERSION", appVersion);
        }
    }

    /**
     * setContentView has to run before the drawers attach and before drawerHandle is looked up.
     * savedInstanceState is not used here. The right drawer takes a fixed width from a dimension
     * resource; the left lesson drawer is as wide as the screen less 40dp.
     */
    private void setupDrawers(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigation);
        rightDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, MenuDrawer.MENU_DRAG_WINDOW);
        rightDrawer.setMenuView(R.layout.menu_frame);
        rightDrawer.setMenuSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuWidth));
        rightDrawer.setDropShadow(R.drawable.drawer_shadow_right);
        rightDrawer.setDropShadowSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuShadow));

        leftDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        leftDrawer.setMenuView(R.layout.lesson_frame);
        // E.g. a 1080px wide screen at density 3 gives 1080 - 120 = 960px for the lesson drawer.
        leftDrawer.setMenuSize(DisplayUtils.getDisplaySize(this).x - DisplayUtils.dpToPx(40));
        leftDrawer.setDropShadow(R.drawable.drawer_shadow_left);
        leftDrawer.setDropShadowSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuShadow));
        leftDrawer.setMaxAnimationDuration(1000);

        // A new MenuFragment is placed in menu_frame on each onCreate. The field is kept because
        // showFragment and dispatchKeyEvent call into it.
        menuFragment = new MenuFragment();
        getFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

        drawerHandle = findViewById(R.id.drawerHandle);
    }

    /**
     * The lesson drawer responds to swipes only when drawers are enabled and the fragment is an
     * ExerciseFragment. E.g. enabled with a ChapterListFragment gives a bezel-swipe right drawer
     * and a left drawer that ignores touch. The handle view is shown or hidden with the right
     * drawer.
     */
    private void updateDrawers(boolean enabled, BaseFragment fragment) {
        drawerEnabled = enabled;
        lessonDrawerEnabled = enabled && fragment instanceof ExerciseFragment;
        drawerHandle.setVisibility(drawerEnabled ? View.VISIBLE : View.GONE);
        rightDrawer.setTouchMode(drawerEnabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
        leftDrawer.setTouchMode(lessonDrawerEnabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
    }

    /**
     * Handles two notification tags. OPEN_URL closes this activity and opens the URL extra with
     * ACTION_VIEW. OPEN_APP only records an analytics event. Any other tag, or no tag, does
     * nothing.
     */
    private void handleNotificationIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String tag = intent.getStringExtra("NOTIFICATION_TAG");
            if (tag != null && tag.equals("NOTIFICATION_TAG_OPEN_URL")) {
                // finish() only schedules the close, so the rest of onCreate still runs after this
                // branch.
                finish();
                String url = intent.getStringExtra("NOTIFICATION_RECEIVED_URL");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AnalyticsHelper.sendNotificationEvent(getApplicationContext(), "URL opened");
            } else if (tag != null && tag.equals("NOTIFICATION_TAG_OPEN_APP")) {
                AnalyticsHelper.sendNotificationEvent(getApplicationContext(), "App opened");
            }
        }
    }

    private void initCampaignObserver() {
        campaignObservable = new CampaignObservable(this);

        campaignObservable.addObserver(new CoinsObserver(this));
    }

    /**
     * Relies on FeatureFlags.init having run earlier in onCreate. Requires both the global flag
     * and a network connection.
     */
    private void checkNotifications() {
        if (FeatureFlags.isEnabledGlobally() && NetworkUtils.isOnline(this)) {
            new NotificationHelper(this).show();
        }
    }

    /**
     * Runs on a fresh install only. Player id 1 matches the guest player that PlayerListActivity
     * creates when no players are stored. In the alternate edition the uid of the first download
     * from listOrdered is selected.
     */
    private void initFirstStartup() {
        preferences.putBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, getResources().getBoolean(R.bool.scientific_calculator));
        preferences.putLong("player_id", 1L);
        JsonLoader.load(getResources().openRawResource(R.raw.json), this);
        if (FeatureFlags.isAlternateEdition()) {
            preferences.setSelectedUid(new DownloadDao(this).listOrdered().get(0).getUid());
        }
    }

    private void checkAppVersion() {
        try {
            // The odd-named long key holds the last versionCode seen. It defaults to 0, so a first
            // launch also counts as a change, stores the code and calls loadObbData.
            int appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            if (preferences.getLong("ilfaitfroidaujourdhui", 0L) != appVersion) {
                preferences.putLong("ilfaitfroidaujourdhui", appVersion);
                loadObbData(appVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(logTag, "Cannot find own package! MAYDAY!");
        }
    }

    /**
     * Protected, so a subclass can return a different first screen.
     */
    protected BaseFragment createInitialFragment() {
        return SplashFragment.createSplashFragment();
    }

    public void showFragmentAppear(BaseFragment fragment) {
        showFragmentWithAnimation(fragment, R.animator.zoom_appear, R.animator.zoom_disappear);
    }

    public void showFragmentWithAnimation(BaseFragment fragment, int enter, int exit) {
        showFragment(fragment, enter, exit, false);
    }

    /**
     * Every fragment change ends here. commitAllowingStateLoss lets the swap proceed even after
     * the state has been saved, but the swap is then not part of that saved state. Result and
     * splash screens disable both drawers. Any other screen enables them and, unless silent, is
     * passed to the menu fragment's onPageSelected.
     */
    public void showFragment(BaseFragment fragment, int enter, int exit, boolean silent) {
        Logger.warning(logTag, "showFragment " + fragment.toString());
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(enter, exit);

        transaction.replace(R.id.mainLayout, fragment);
        transaction.commitAllowingStateLoss();

        if ((fragment instanceof ResultFragment)
                || fragment instanceof SplashFragment) {
            updateDrawers(false, fragment);
        } else {
            updateDrawers(true, fragment);
            if (!silent) {
                menuFragment.onPageSelected(fragment);
            }
        }

    }

    /**
     * Looks up the content item by its unique id and shows its chapter list with only an exit
     * animation.
     */
    public void showPage(String pageId) {
        showFragmentExit(ChapterListFragment.newInstance(new ContentItemDao(this).findByUniqueId(pageId)));
    }

    /**
     * Uses whatever fragment mainLayout holds right now. Fragment transactions commit
     * asynchronously, so right after showFragment this can still see the previous fragment.
     */
    public void updateDrawersForFragment(boolean enabled) {
        updateDrawers(enabled, getCurrentFragment());
    }

    @Override
    public String onSaved(String groupName) {
        // Forwards the save to the fragment in mainLayout and returns groupName unchanged.
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.mainLayout);
        fragment.onSaved(groupName);
        return groupName;
    }

    public MenuDrawer getRightDrawer() {
        return rightDrawer;
    }

    public void showFragmentExit(BaseFragment fragment) {
        showFragmentWithAnimation(fragment, 0, R.animator.zoom_disappear);
    }

    public MenuDrawer getLeftDrawer() {
        return leftDrawer;
    }

    public void showFragmentEnter(BaseFragment fragment) {
        showFragmentWithAnimation(fragment, R.animator.zoom_appear, 0);
    }

    public boolean isLessonDrawerEnabled() {
        return lessonDrawerEnabled;
    }

    /**
     * Touches only the left drawer; drawerEnabled and the right drawer keep their state.
     */
    public void setLessonDrawerEnabled(boolean enabled) {
        lessonDrawerEnabled = enabled;
        leftDrawer.setTouchMode(enabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the current fragment and then to the menu fragment. Any
        // Throwable they throw is discarded, so default dispatch still runs.
        try {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.handleKeyUp(event);
            }
            menuFragment.handleKeyUp(event);
        } catch (Throwable e) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The current fragment may swallow up and cancel events by returning false
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // A false return from the fragment ends the event here before any view receives it. A
            // Throwable from the fragment falls through to normal dispatch.
            try {
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment.handleTouch(event) == false) {
                    return false;
                }
            } catch (Throwable e) {
            }
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public boolean isDrawerEnabled() {
        return drawerEnabled;
    }

    /**
     * Opens or closes the right menu only while the lesson drawer is closed, so this path never
     * leaves both drawers open.
     */
    public void toggleRightMenu() {
        if (!leftDrawer.isMenuVisible()) {
            rightDrawer.toggleMenu();
        }
    }

    public View getDrawerHandle() {
        return drawerHandle;
    }

    public void showHome() {
        showFragmentExit(ThemeListFragment.newInstance());
    }

    /**
     * Returns null before any fragment is placed. The cast holds as long as mainLayout is filled
     * only through showFragment, whose parameter is a BaseFragment.
     */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * An open drawer is closed first, checking the right drawer before the left. Otherwise the
     * current fragment handles back through onUpdate. super is never called, so back never
     * finishes the activity from here.
     */
    @Override
    public void onBackPressed() {
        if (rightDrawer.isMenuVisible()) {
            rightDrawer.toggleMenu();
        } else if (leftDrawer.isMenuVisible()) {
            leftDrawer.toggleMenu();
        } else {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onUpdate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleNotificationIntent();
        setupDrawers(savedInstanceState);

        // Has to run before checkNotifications and before the FeatureFlags queries in
        // initFirstStartup.
        FeatureFlags.init(getApplicationContext());

        preferences = Preferences.getInstance(getApplicationContext());

        // isFirstStartup stays true until FIRST_STARTUP is written below, and hasMigrated is true
        // while MIGRATION_3_0 is unset. A fresh install runs first-startup setup and skips ad
        // clearing. An install with FIRST_STARTUP set but not MIGRATION_3_0 clears ads once. Both
        // flags are written next, so neither branch runs again.
        boolean isFirstStartup = !preferences.getBoolean(Preferences.PrefKey.FIRST_STARTUP, false);
        boolean hasMigrated = !preferences.getBoolean(Preferences.PrefKey.MIGRATION_3_0, false);

        if (isFirstStartup) {
            initFirstStartup();
        } else {
            if (hasMigrated) {
                BannerAds.clearAdsIfPurchased(getApplicationContext());
            }
        }

        preferences.putBoolean(Preferences.PrefKey.FIRST_STARTUP, true);
        preferences.putBoolean(Preferences.PrefKey.MIGRATION_3_0, true);

        // Both checks use the preferences loaded above.
        checkAppVersion();
        checkNotifications();

        DownloadManager2.getInstance(getApplicationContext()); // Initiate the DownloadManager
        initCampaignObserver();
        // silent is true, so the menu fragment is not told about the page; the splash fragment
        // disables the drawers in any case.
        showFragment(createInitialFragment(), R.animator.zoom_appear, R.animator.zoom_disappear, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // The menu key toggles the right drawer only when no tutorial is showing and the drawers
        // are enabled. Any other key-up goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && !TutorialFragment.isShowing
                && isDrawerEnabled()) {
            toggleRightMenu();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On restore, a restored tutorial is ended at once and any exercise overlay fragment is
        // removed, so neither reappears over the restored screen.
        super.onRestoreInstanceState(savedInstanceState);

        Fragment tutorialFragment = getFragmentManager().findFragmentById(R.id.tutorialLayout);
        if (tutorialFragment != null) {
            TutorialFragment tuto = (TutorialFragment) tutorialFragment;
            tuto.finishTutorial();
        }

        Fragment exerciseFragment = getFragmentManager().findFragmentById(R.id.exercice_overlay);
        if (exerciseFragment != null) {
            getFragmentManager().beginTransaction().remove(exerciseFragment).commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity changes use a system filter. The two campaign events go through
        // BroadcastHelper, and onStop removes all three receivers.
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);
        BroadcastHelper.register(this, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignDeletedReceiver);
        BroadcastHelper.register(this, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE, campaignUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        BroadcastHelper.unregister(this, campaignDeletedReceiver);
        BroadcastHelper.unregister(this, campaignUpdateReceiver);
    }

}
