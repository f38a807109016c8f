/*
 * Splash variant that may download expansion files before moving to the next screen. onCreate
 * builds the handler, and builds an expansion download client bound to it only when some downloads
 * are full-size. startSplash then shows the loading view, and prepareExpansionFiles either
 * schedules navigation or starts the download. Navigation proceeds only when canProceed holds, and
 * createNextScreen chooses between the login, content list and theme list screens.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.expansion.ExpansionDownloadClient;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

public class ExpansionSplashFragment extends SplashFragment {
    private static final String LOG_TAG = ExpansionSplashFragment.class.getName();

    private DownloadDao entitlements;

    /**
     * Records the installed versionCode as OBB_VERSION only when an expansion client exists; a
     * failed package lookup is logged and nothing is stored.
     */
    private void storeObbVersion() {
        if (expansionFileManager != null) {
            try {
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                preferences.putInt("OBB_VERSION", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.info(LOG_TAG, "Cannot find own package! MAYDAY!");
            }
        }
    }

    @Override
    public void startSplash(Bundle savedInstanceState) {
        super.startSplash(savedInstanceState);
        showLoadingView();
        prepareExpansionFiles();
    }

    @Override
    public void setupViews() {
        appNameView.setText(R.string.splash_app_name);
        appNameView.setTypeface(FontUtils.getTitleTypeface());
    }

    @Override
    protected void navigateNext() {
        // Delayed retries and handler messages also pass through this gate, so an attempt made
        // while a condition is unmet returns and waits for a later trigger.
        if (canProceed()) {
            super.navigateNext();
        }
    }

    @Override
    protected BaseFragment createNextScreen() {
        Content content = entitlements.findSelected();
        // With no login configured, or with a linked player, a selected installed content leads to
        // the theme list and anything else to the content list. An unlinked player gets the login
        // screen.
        if (sessionChecker == null || sessionChecker.isPlayerLinked()) {
            if (content == null || !content.isInstalled()) {
                return ContentListFragment.newInstance();
            }
            return ThemeListFragment.newInstance();
        }
        return LoginFragment.create();
    }

    @Override
    protected void onLicenseRetry() {
        // Reached from handleDownloadState on state 5. The version is stored after the navigation
        // attempt.
        navigateNext();
        storeObbVersion();
    }

    protected void prepareExpansionFiles() {
        // With nothing to download, the version is recorded and navigation is tried after 2000 ms.
        // Otherwise, hiding the init layout keeps canProceed false while the download runs, and
        // navigation is scheduled only if startDownloadIfRequired reports that no download
        // started.
        if (NetworkUtils.isExpansionCheckSkipped(getActivity()) || expansionFileManager == null || expansionFileManager.isExpansionFileDelivered()) {
            storeObbVersion();
            handler.sendEmptyMessageDelayed(876416, 2000);
        } else {
            hideInitLayout();
            if (!expansionFileManager.startDownloadIfRequired()) {
                handler.sendEmptyMessageDelayed(876416, 2000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the download client is built, because the client is given
        // it.
        handler = new SplashHandler(this);

        entitlements = new DownloadDao(getActivity());

        if (entitlements.hasFullSizeDownloads()) {
            expansionFileManager = new ExpansionDownloadClient(getActivity(), handler);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
