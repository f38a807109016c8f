/*
 * Splash fragment that makes sure the selected content is installed and up to date before moving
 * on. startSplash either resumes the loading view or runs updateBrandingIndicator, which leads to
 * initLicenseChecker. That method downloads missing content through DownloadManager2, starts an
 * update through UpdateChecker, or schedules the splash exit. LoadHandler receives progress and
 * reruns expansion handling on status 776 or 777; on codes 8, 16, 64 or 475785 it navigates on.
 * The saved adShowing flag keeps initLicenseChecker from starting twice.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.api.LoginManager;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.UpdateChecker;
import com.pelrotia.app.grade4.math.util.expansion.ExpansionDownloadClient;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

/**
 * Obb splash screen fragment
 * <p/>
 * Updates the installation progress on screen
 */
public class ExpansionLoadFragment extends SplashFragment {

	protected LoadHandler loadHandler;
	/**
	 * Cleared while an update runs so navigateNext is ignored; LoadHandler sets it back before
	 * calling navigateNext.
	 */
	private boolean resumeAllowed = true;
	private UpdateChecker installer;
	
    private static final String LOG_TAG = ExpansionLoadFragment.class.getName();

	@Override
	public void startSplash(Bundle savedInstanceState) {
		super.startSplash(savedInstanceState);
		if (!LoginManager.isLoginConfigured(getActivity())) {
			DialogHelper.showNotConfigured(getActivity());
		}
		// adShowing is restored from the state written in onSaveInstanceState, so a recreated
		// fragment only shows the loading view instead of starting the checks again.
		if (savedInstanceState != null) {
			adShowing = savedInstanceState.getBoolean("INIT_STATE");
		}
		if (adShowing) {
			showLoadingView();
		} else {
			updateBrandingIndicator();
		}
	}

    @Override
    public void setupViews() {
    	Content selected = getSelectedContent();
    	String name = selected.getName();
		appNameView.setText(name);
		appNameView.setTypeface(FontUtils.getTypeface());
    }

	private Content getSelectedContent() {
		return new DownloadDao(getActivity()).findSelected();
	}

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
    }

	@Override
	protected void navigateNext() {
		if (canProceed() && resumeAllowed) {
			super.navigateNext();
		}
	}

	@Override
	protected BaseFragment createNextScreen() {
		boolean showThemes = sessionChecker == null || sessionChecker.isPlayerLinked();
		return showThemes ? ThemeListFragment.newInstance() : LoginFragment.create();
	}

	@Override
	protected void onLicenseRetry() {
		initLicenseChecker();
	}
	
	/**
	 * Checks installation and expansion file state before going on
	 */
	protected void updateBrandingIndicator() {
		// Installed content, a network connection or a delivered expansion file all go straight to
		// initLicenseChecker; only when offline without the file is a download attempted first,
		// falling back to initLicenseChecker when none starts.
		if (getSelectedContent().isInstalled()) {
			initLicenseChecker();
		} else if (NetworkUtils.isOnline(getActivity()) || expansionFileManager.isExpansionFileDelivered()) {
			initLicenseChecker();
		} else {
			hideInitLayout();
			boolean started = expansionFileManager.startDownloadIfRequired();
			if (!started) {
				initLicenseChecker();
			}
		}
	}

	/**
	 * When adShowing is already true it returns true and does nothing. Otherwise it returns
	 * isDownloading: true when a download or update was started, false when only the delayed
	 * 876416 message was sent.
	 */
	protected boolean initLicenseChecker() {
		boolean result = true;
		if (!adShowing) {
			isDownloading = false;
			adShowing = true;
			showLoadingView();
			
			Content content = getSelectedContent();
			if (!content.isInstalled()) {
				isDownloading = true;
				checkMigration();
			} else {
				if (installer.canUpdate(content)) {
					resumeAllowed = false;
					isDownloading = true;
					installer.startUpdate(content);
				} else {
					handler.sendEmptyMessageDelayed(876416, minDisplayMillis);
				}
				// Reset only for installed content; for a download adShowing stays true until
				// checkExpansionFiles clears it.
				adShowing = false;
			}
			result = isDownloading;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SplashHandler(this);
		loadHandler = new LoadHandler(this);
		// UpdateChecker reports to loadHandler, so loadHandler has to be created first; the
		// expansion client reports to the splash handler instead.
		installer = new UpdateChecker(getActivity(), loadHandler);
		expansionFileManager = new ExpansionDownloadClient(getActivity(), handler);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("INIT_STATE", adShowing);
	}

	protected void checkMigration() {
		try {
			// Offline with a failed CRC check schedules a fresh expansion download, yet the
			// content download below still starts; any exception from either step also schedules
			// the expansion download.
			if (!NetworkUtils.isOnline(getActivity()) && !expansionFileManager.validateCrc()) {
				scheduleExpansionCheck();
			}
			DownloadManager2.getInstance(getActivity()).download(new DownloadDao(
					getActivity()).findSelected(), loadHandler);
		} catch (Exception e) {
			scheduleExpansionCheck();
		}
	}

	protected void checkExpansionFiles() {
		// OBB_VERSION is recorded only while it still reads -1, using the app's own version code.
		if (preferences.getInt("OBB_VERSION") == -1) {
			try {
				PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				preferences.putInt("OBB_VERSION", packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.info(LOG_TAG, "Cannot find own package! MAYDAY!");
			}
		}
		minDisplayMillis = 0;
		adShowing = false;
		handler.sendEmptyMessageDelayed(876416, minDisplayMillis);
	}

	/**
	 * Deletes the expansion file, restarts its download and reports the failed install to
	 * analytics.
	 */
	protected void scheduleExpansionCheck() {
		hideInitLayout();
		expansionFileManager.deleteExpansionFile();
		expansionFileManager.startDownloadIfRequired();
		Content content = new DownloadDao(getActivity()).findSelected();
		AnalyticsHelper.sendContentEvent(getActivity(), "Install failed", content);
	}

	/**
	 * Handles installer progress and state messages
	 */
	private static class LoadHandler extends SplashHandler {
		public LoadHandler(SplashFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			ExpansionLoadFragment fragment = (ExpansionLoadFragment) activityRef.get();
			if (fragment == null) {
				return;
			}
			switch (message.what) {
			case 8:
			case 16:
			case 64:
			case 475785:
				fragment.resumeAllowed = true;
				fragment.navigateNext();
				break;
			case 9876:
				// progress update, the status tells whether the installation ended
				fragment.progressController.updateFromMessage(message, fragment.needsNetworkWatch ? 0.75 : 1.0);
				Bundle data = message.getData();
				int status = data.getInt("STATUS");
				if (status == 777) {
					fragment.checkExpansionFiles();
				} else if (status == 776) {
					fragment.scheduleExpansionCheck();
				}
				break;
			}
		}
	}

}
