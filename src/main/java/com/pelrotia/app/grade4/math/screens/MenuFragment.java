/*
 * Builds the menu in the right navigation drawer. It hosts SettingsFragment and FollowUsFragment
 * as child panels, binds its own buttons and sends their clicks to sharing, store, license,
 * player-change, feedback and lesson actions. Each panel toggle collapses the other two panels.
 * Which buttons show depends on whether an ExerciseFragment is on screen, and this is first
 * applied in onResume. Opening the drawer connects Google+ sharing and acquires the purchase
 * checker, and closing it undoes both. Restore results arrive through MenuHandler, and restore
 * broadcasts through CloseMenuReceiver.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.pelrotia.app.grade4.math.ActivateLicenseActivity;
import com.pelrotia.app.grade4.math.PlayerListActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.ScreenshotTask;
import com.pelrotia.app.grade4.math.util.social.FacebookSharer;
import com.pelrotia.app.grade4.math.util.social.GooglePlusSharer;
import com.pelrotia.app.grade4.math.util.social.TwitterSharer;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ExpandableRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Set;

import net.simonvt.menudrawer.MenuDrawer;

public class MenuFragment extends BaseFragment implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener {

	private static String TAG = MenuFragment.class.getName();

	/**
	 * Package-private so that ScrollToSettingsListener can read the settings button's position and
	 * scroll this view.
	 */
	Button settingsButton;
	ScrollView scrollView;
	private Button changePlayerButton;
	private Button feedbackButton;
	private Button followUsButton;
	private Button shareButton;
	private Button removeAdsButton;
	private Button restorePurchasesButton;
	private Button licenseButton;
	private Button privacyButton;
	private Button lessonButton;
	private Button blackboardButton;
	private View shareFacebookView;
	private View shareTwitterView;
	private View shareGoogleView;
	private Button debugButton;
	private ExpandableRelativeLayout shareMenu;
	private SettingsFragment settingsFragment;
	private FollowUsFragment followUsFragment;
	private GooglePlusSharer googlePlusShare;
	private FacebookSharer facebookShare;
	private AccessChecker purchaseManager;
	/**
	 * Set after the first onResume, so the initial visibility pass runs only once.
	 */
	private boolean initialized;

	/**
	 * Registered for PURCHASED_ITEM_RESTORED in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver purchaseReceiver = new CloseMenuReceiver(this);

	/**
	 * Passed to AccessChecker.create, so the purchase checker posts its messages to this handler.
	 */
	private final MenuHandler restoreHandler = new MenuHandler(this);

	/**
	 * Holds the fragment weakly so a queued message does not keep a destroyed menu alive, and the
	 * message is dropped if the fragment is gone. On delivery it restores purchases from the
	 * string set serialized in the message data, then releases the purchase checker.
	 */
	private static class MenuHandler extends Handler {

		WeakReference<MenuFragment> menu;

		public MenuHandler(MenuFragment menu) {
			this.menu = new WeakReference<MenuFragment>(menu);
		}

		@Override
		public void handleMessage(final Message msg) {
			MenuFragment dialog = menu.get();
			if (dialog != null) {
				Bundle data = msg.getData();
				StoreController.restorePurchases(dialog.getActivity(), (Set<String>) data.getSerializable(""));
				dialog.purchaseManager.release();
			}

		}
	}

	/**
	 * Needs the inflated view, so it runs in onViewCreated before setupListeners, which
	 * dereferences every field set here.
	 */
	private void bindViews() {
		changePlayerButton = (Button) this.getView().findViewById(R.id.changePlayer);
		feedbackButton = (Button) this.getView().findViewById(R.id.feedback);
		followUsButton = (Button) this.getView().findViewById(R.id.followUs);
		shareButton = (Button) this.getView().findViewById(R.id.share);
		shareMenu = (ExpandableRelativeLayout) this.getView().findViewById(R.id.shareMenu);
		settingsButton = (Button) this.getView().findViewById(R.id.settings);
		licenseButton = (Button) this.getView().findViewById(R.id.license);
		restorePurchasesButton = (Button) this.getView().findViewById(R.id.restorePurchases);
		removeAdsButton = (Button) this.getView().findViewById(R.id.removeAdsButton);
		privacyButton = (Button) this.getView().findViewById(R.id.privacy);
		shareFacebookView = this.getView().findViewById(R.id.shareFacebook);
		shareTwitterView = this.getView().findViewById(R.id.shareTwitter);
		shareGoogleView = this.getView().findViewById(R.id.shareGoogle);
		lessonButton = (Button) this.getView().findViewById(R.id.lesson);
		blackboardButton = (Button) this.getView().findViewById(R.id.blackboard);
		debugButton = (Button) this.getView().findViewById(R.id.debugButton);
	}

	/**
	 * Registers this fragment as the drawer state listener and as the click listener for fourteen
	 * views. The debug button gets its own listener only in debuggable builds, the same test that
	 * controls its visibility in onViewCreated.
	 */
	private void setupListeners() {
		this.getNavigationActivity().getRightDrawer().setOnDrawerStateChangeListener(this);
		View[] buttons = new View[] { followUsButton, shareButton, settingsButton, changePlayerButton, licenseButton, removeAdsButton, restorePurchasesButton, privacyButton, feedbackButton, shareFacebookView, shareTwitterView,
				shareGoogleView, lessonButton, blackboardButton };
		for (View item : buttons) {
			item.setOnClickListener(this);
		}
		if (NetworkUtils.isDebuggable(getActivity().getApplicationContext())) {
			debugButton.setOnClickListener(new OpenDebugListener(this));
		}
	}

	/**
	 * Starts the restore only when the store is reachable. The checker was created with
	 * restoreHandler, which is where MenuHandler takes over.
	 */
	private void restorePurchases() {
		if (purchaseManager.isAvailable()) {
			purchaseManager.startPurchase();
		} else {
			DialogHelper.showStoreUnavailableDialog(getActivity());
		}
	}

	/**
	 * openMenu toggles, so a second tap closes the follow-us panel. Share and settings collapse
	 * either way.
	 */
	private void toggleFollowUs() {
		followUsFragment.openMenu();
		shareMenu.collapse();
		settingsFragment.collapseMenu();
	}

	/**
	 * When settings are collapsed, this only installs a listener that scrolls to the settings
	 * button on each animation frame. When they are expanded, it collapses them. Follow-us and
	 * share are closed in both cases.
	 */
	private void toggleSettings() {
		if (!settingsFragment.isMenuExpanded()) {
			settingsFragment.setAnimatorUpdateListener(new ScrollToSettingsListener(this));
		} else {
			settingsFragment.collapseMenu();
		}
		followUsFragment.closeMenu();
		shareMenu.collapse();
	}

	private void toggleShare() {
		// When sharing is off in preferences, only a dialog is shown and no panel changes.
		if (!Preferences.getInstance(getActivity()).isSocialNetworkEnabled()) {
			DialogHelper.showShareDisabledDialog(getActivity());
		} else {
			shareMenu.toggle();
			followUsFragment.closeMenu();
			settingsFragment.collapseMenu();
		}
	}

	/**
	 * The drawerOpen guard keeps connect/acquire paired with disconnect/release even if the open
	 * or closed state is reported more than once. While the drawer is open its touch mode is none,
	 * so it ignores drag gestures.
	 */
	private void onDrawerOpened() {
		if (!drawerOpen) {
			Logger.warning(TAG, "onOpened");

			drawerOpen = true;
			googlePlusShare.connect();
			purchaseManager.acquire();
			getNavigationActivity().getRightDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		}
	}

	/**
	 * Bezel touch is restored only if the navigation activity still has the drawer enabled.
	 */
	private void onDrawerClosed() {
		if (drawerOpen) {
			Logger.warning(TAG, "onClosed");

			drawerOpen = false;
			googlePlusShare.disconnect();
			purchaseManager.release();
			if (getNavigationActivity().isDrawerEnabled()) {
				getNavigationActivity().getRightDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
			}
		}
	}

	/**
	 * Tracks the last open or closed state acted on by onDrawerOpened and onDrawerClosed.
	 */
	private boolean drawerOpen = false;

	/**
	 * Key-up events go only to the settings panel.
	 */
	@Override
	public void handleKeyUp(KeyEvent event) {
		settingsFragment.handleKeyUp(event);
	}

	/**
	 * Entries that start another screen or send an event also close the drawer. The share items,
	 * the panel toggles and privacy leave it open.
	 */
	@Override
	public void onViewClicked(View view) {
		super.onViewClicked(view);
		switch (view.getId()) {
		case R.id.shareFacebook:
			facebookShare.share(getString(R.string.facebook_feed_title), getString(R.string.facebook_feed_description), getString(R.string.otherapps_url), null);
			break;
		case R.id.shareGoogle:
			googlePlusShare.shareText(getString(R.string.googleplus_feed_message), getString(R.string.otherapps_url));
			break;
		case R.id.shareTwitter:
			String message = getString(R.string.twitter_feed_message) + "\n" + getString(R.string.otherapps_url);
			TwitterSharer.shareText(getActivity(), message);
			break;
		case R.id.share:
			toggleShare();
			break;
		case R.id.followUs:
			toggleFollowUs();
			break;
		case R.id.settings:
			toggleSettings();
			break;
		case R.id.removeAdsButton:
			openStore2();
			break;
		case R.id.restorePurchases:
			restorePurchases();
			break;
		case R.id.changePlayer:
			Intent intent = new Intent(getActivity(), PlayerListActivity.class);
			getActivity().startActivity(intent);
			this.getNavigationActivity().getRightDrawer().closeMenu();
			break;
		case R.id.feedback:
			// Starts a screenshot task on the activity's mainLayout view, then closes the drawer.
			new ScreenshotTask(getActivity(), getNavigationActivity()).execute((View) getActivity().findViewById(R.id.mainLayout));
			this.getNavigationActivity().getRightDrawer().closeMenu();
			break;
		case R.id.lesson:
			BroadcastHelper.sendEvent(getActivity(), AppEvent.LESSON_ASKED);
			this.getNavigationActivity().getRightDrawer().closeMenu();
			break;
		case R.id.blackboard:
			BroadcastHelper.sendEvent(getActivity(), AppEvent.BLACKBOARD_ASKED);
			this.getNavigationActivity().getRightDrawer().closeMenu();
			break;
		case R.id.privacy:
			WebViewActvity.openPage(getActivity(), getString(R.string.privacy_policy_url));
			break;
		case R.id.license:
			// The drawer closes even when the no-network dialog is shown instead of the license
			// screen.
			if (NetworkUtils.isOnline(getActivity())) {
				startActivity(new Intent(getActivity(), ActivateLicenseActivity.class));
			} else {
				DialogHelper.showNoNetworkDialog(getActivity());
			}
			this.getNavigationActivity().getRightDrawer().closeMenu();
			break;
		}

	}

	/**
	 * Only an ExerciseFragment counts as a displayed game.
	 */
	public void onPageSelected(BaseFragment newFragment) {
		boolean gameDisplayed = newFragment instanceof ExerciseFragment;
		updateVisibility(gameDisplayed);
	}

	/**
	 * Collapses all three panels, then sets each button's visibility. With a game shown, the
	 * player, share, follow-us, reset, restore, remove-ads, license and privacy entries are hidden
	 * and lesson is shown. Blackboard is shown only on phones. Without a game, lesson and
	 * blackboard are hidden and the rest depend on flags, access and license state.
	 */
	public void updateVisibility(boolean gameDisplayed) {
		settingsFragment.collapseMenu();
		followUsFragment.closeMenu();
		shareMenu.collapse();
		boolean activated = LicenseChecker.hasLicense(getActivity());
		changePlayerButton.setVisibility(!gameDisplayed ? View.VISIBLE : View.GONE);
		shareButton.setVisibility(FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.SHARE_ENABLED) && !gameDisplayed ? View.VISIBLE : View.GONE);
		followUsButton.setVisibility(FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.FOLLOW_US_ENABLED) && !gameDisplayed ? View.VISIBLE : View.GONE);
		settingsFragment.getResetDataButton().setVisibility(!gameDisplayed ? View.VISIBLE : View.GONE);
		// Restore needs access, no game, and something to restore: an unlockable download or ads
		// still being shown. The DownloadDao is built only when the first two conditions hold.
		boolean menuRestoreVisible = AccessChecker.hasAccess(getActivity()) && !gameDisplayed && (new DownloadDao(getActivity()).canUnlockAny() || BannerAds.shouldShowAds(getActivity()));
		restorePurchasesButton.setVisibility(menuRestoreVisible ? View.VISIBLE : View.GONE);
		setRemoveAdsVisible(gameDisplayed);
		// License is offered off-game only when both the license refresh and
		// LicenseChecker.hasLicense report no license. While a game is shown, the refresh call is
		// skipped.
		licenseButton.setVisibility(!gameDisplayed && !com.pelrotia.app.grade4.math.util.api.LicenseChecker.refreshLicenseStatus(getActivity()) && !activated ? View.VISIBLE : View.GONE);
		privacyButton.setVisibility(gameDisplayed ? View.GONE : View.VISIBLE);

		lessonButton.setVisibility(gameDisplayed ? View.VISIBLE : View.GONE);
		lessonButton.setVisibility(gameDisplayed ? View.VISIBLE : View.GONE);
		blackboardButton.setVisibility(!gameDisplayed || !DisplayUtils.isPhone() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Checks connectivity first, and closes the drawer only when the store is actually launched.
	 */
	protected void openStore2() {
		if (!NetworkUtils.isOnline(getActivity())) {
			DialogHelper.showNoNetworkDialog(getActivity());
		} else {
			StoreActivity.launchStore(getActivity(), true);
			this.getNavigationActivity().getRightDrawer().closeMenu();
		}
	}

	/**
	 * The argument is whether a game is shown. The button appears only off-game, while ads are
	 * still shown and access is granted. CloseMenuReceiver passes false to re-check the button
	 * after a restore.
	 */
	protected void setRemoveAdsVisible(boolean gameDisplayed) {
		if (!gameDisplayed && BannerAds.shouldShowAds(getActivity()) && AccessChecker.hasAccess(getActivity())) {
			removeAdsButton.setVisibility(View.VISIBLE);
		} else {
			removeAdsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the sharing helpers and the purchase checker before any view exists, and registers
	 * the restore receiver. onDestroy releases the receiver, the Facebook helper and the checker.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookShare = new FacebookSharer(getActivity());
		facebookShare.onCreate(savedInstanceState);
		googlePlusShare = new GooglePlusSharer(getActivity());
		purchaseManager = AccessChecker.create(getActivity(), restoreHandler);
		BroadcastHelper.register(getActivity(), AppEvent.PURCHASED_ITEM_RESTORED, purchaseReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu, container, false);
	}

	@Override
	public void onDestroy() {
		BroadcastHelper.unregister(getActivity(), purchaseReceiver);
		facebookShare.destroy();
		purchaseManager.release();
		super.onDestroy();
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
	}

	/**
	 * Open and close bookkeeping is skipped while the tutorial is showing, so no connect or
	 * acquire happens then. Dragging and opening both broadcast DRAWER_OPENING, so one opening can
	 * send it more than once.
	 */
	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		switch (newState) {
		case MenuDrawer.STATE_CLOSED:
			if (!TutorialFragment.isShowing) {
				onDrawerClosed();
			}
			break;
		case MenuDrawer.STATE_DRAGGING:
		case MenuDrawer.STATE_OPENING:
			BroadcastHelper.sendEvent(getActivity(), AppEvent.DRAWER_OPENING);
			break;
		case MenuDrawer.STATE_OPEN:
			if (!TutorialFragment.isShowing) {
				onDrawerOpened();
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		facebookShare.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		facebookShare.resume();

		// The first resume applies visibility for the navigation activity's current page.
		if (!initialized) {
			onPageSelected(this.getNavigationActivity().getCurrentFragment());
			initialized = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookShare.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		facebookShare.stop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the layout's root to be a ScrollView.
		scrollView = (ScrollView) view;

		// Each panel replaces whatever its container already holds, so a recreated view gets fresh
		// panel instances.
		settingsFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace(R.id.settingsLayout, settingsFragment).commit();

		followUsFragment = new FollowUsFragment();
		getFragmentManager().beginTransaction().replace(R.id.followUsLayout, followUsFragment).commit();

		bindViews();
		setupListeners();
		// The debug button is visible only in debuggable builds, the same test that decides
		// whether it gets a listener.
		debugButton.setVisibility(NetworkUtils.isDebuggable(getActivity().getApplicationContext()) ? View.VISIBLE : View.GONE);
	}
}
