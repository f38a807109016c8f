/*
 * Runs the startup checks behind a splash screen and then moves on: license verification, an
 * optional purchase/access check, a campaign sync on a background thread and, in subclasses,
 * expansion downloads. The checks share protected boolean flags (setupDone, checkPassed,
 * licensePending, migrationPending, adShowing, wasStopped), which receivers, runnables and
 * SplashHandler messages set as results arrive, and canProceed combines them. onCreate registers
 * receivers, onViewCreated binds views and calls startSplash, and startSplash launches the checks.
 * navigateNext enforces two seconds since startTimeMillis, releases resources, then shows a
 * current interstitial ad or else the subclass's createNextScreen.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.InterstitialAdActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.AdDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;
import com.pelrotia.app.grade4.math.util.api.CampaignMailer;
import com.pelrotia.app.grade4.math.util.api.LoginManager;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.expansion.ExpansionDownloadClient;
import com.pelrotia.app.grade4.math.util.expansion.XAPKFileDownloader;
import com.pelrotia.app.grade4.math.util.licensing.LicenseCodes;
import com.pelrotia.app.grade4.math.util.licensing.LicenseManager;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ProgressWheel;
import com.pelrotia.app.grade4.math.widget.ProgressWheelAnimator;
import com.pelrotia.app.grade4.math.widget.SplashWaitingMessage;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class SplashFragment extends BaseFragment implements LicenseCheckerCallback {


    protected static final String TAG = SplashFragment.class.getName();

    protected Preferences preferences;
    protected long minDisplayMillis = 2000;

    protected boolean expansionReady = false;
    protected boolean migrationPending = false;
    protected boolean adShowing = false;
    protected boolean isDownloading = false;
    /**
     * Allows one error dialog at a time; showErrorDialog clears it and RetryDialogListener sets it
     * again.
     */
    protected boolean canShowDialog = true;
    protected boolean checkPassed = false;
    protected boolean needsNetworkWatch = false;
    protected boolean licensePending = false;
    protected boolean setupDone = false;
    /**
     * Starts at -1, so the first status passed to showStatusCode updates the text unless that
     * status is itself -1.
     */
    protected int lastState = -1;
    protected long startTimeMillis = 0;

    protected LoginManager sessionChecker;
    protected AccessChecker accessChecker;
    private LicenseManager licenseManager;
    private BroadcastReceiver adCampaignReceiver;
    private BroadcastReceiver connectivityReceiver;

    protected ExpansionDownloadClient expansionFileManager;
    protected Handler handler;

    protected View splashLayout;
    protected View initLayout;
    protected ProgressWheelAnimator progressController;
    protected View downloaderDashboard;
    protected ProgressBar progressBar;
    protected TextView statusView;
    protected TextView timeRemainingView;
    protected TextView appNameView;
    protected SplashWaitingMessage waitingMessage;

    /**
     * Set in onStop and cleared in onResume; while true, canProceed fails.
     */
    protected boolean wasStopped;
    private final BroadcastReceiver campaignUpdateReceiver = new CampaignUpdateReceiver(this);


    /**
     * Statuses 333, 776 and 8 drop the connectivity receiver. It may never have been registered,
     * and unregisterReceiver throws in that case, hence the catch. The wheel update uses a factor
     * of 0.25 while isDownloading is set and 1.0 otherwise.
     */
    private void onDownloadStatus(Message msg) {
        int status = msg.getData().getInt("STATUS");
        if (status == 333 || status == 776 || status == 8) {
            try {
                getActivity()
                        .unregisterReceiver(connectivityReceiver);
            } catch (Throwable ignore) {
            }
        }
        progressController.updateFromMessage(msg, isDownloading ? 0.25 : 1.0);
    }


    /**
     * Alternate edition: the full version gets NoExpansionFragment and lite gets
     * ExpansionLoadFragment. Otherwise the full version gets SimpleSplashFragment and lite gets
     * ExpansionSplashFragment, so only lite builds of the standard edition try expansion downloads
     * here.
     */
    public static BaseFragment createSplashFragment() {
        boolean isLite = FeatureFlags.isLiteVersion();
        if (FeatureFlags.isAlternateEdition()) {
            if (!isLite) {
                return new NoExpansionFragment();
            }
            return new ExpansionLoadFragment();
        }
        if (!isLite) {
            return new SimpleSplashFragment();
        }
        return new ExpansionSplashFragment();
    }

    /**
     * The states are null when the handler got message 82736. The two branches are independent, so
     * when both flags are set, navigateNext can run twice.
     */
    private void handleExpansionCheck(Set<String> states) {
        if (expansionReady) {
            runExpansionCheck(states);
        }
        if (migrationPending) {
            StoreController.restorePurchases(getActivity(), states, false);
            migrationPending = false;
            navigateNext();
        }
    }

    /**
     * The indicator may be absent from the layout. INVISIBLE keeps its space, and it becomes
     * visible only when the lite-branding flag is on and some download can be unlocked.
     */
    private void updateBrandingIndicator() {
        View indicator = getView().findViewById(R.id.lite_branding_indicator);
        if (indicator != null) {
            boolean hasPaid = FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.LITE_BRANDING) && new DownloadDao(getActivity()).canUnlockAny();
            indicator.setVisibility(hasPaid ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * licensePending takes checkLicense's return value; allow() later clears it, and until then
     * canProceed fails.
     */
    private void initLicenseChecker() {
        licenseManager = new LicenseManager(getActivity());
        licensePending = licenseManager.checkLicense(this);
    }

    /**
     * The preference is written only when online, so an offline launch tries the migration again
     * next time; migrationPending stays set until handleExpansionCheck clears it.
     */
    private void checkMigration() {
        if (!preferences.getBoolean(Preferences.PrefKey.MIGRATION_3_1, false)) {
            if (NetworkUtils.isOnline(getActivity())) {
                migrationPending = true;
                preferences.putBoolean(Preferences.PrefKey.MIGRATION_3_1, Boolean.valueOf(true));
            }
        }
    }

    /**
     * Trace by timeRemaining. At 0 or below, setupDone is set. Above 40 and online, expansionReady
     * is set. Above 40 and offline, the checker is cleared and the code falls through to the
     * offline branch and sets setupDone. From 1 to 40, expansionReady is set when online and
     * setupDone otherwise.
     */
    private void checkExpansionFiles() {
        accessChecker = AccessChecker.getInstance(getActivity(), handler);
        long timeRemaining = accessChecker.getTimeRemaining();
        if (timeRemaining > 0) {
            if (timeRemaining > 40) {
                if (!NetworkUtils.isOnline(getActivity())) {
                    AccessChecker.clear(getActivity());
                } else {
                    expansionReady = true;

                    return;
                }
            }
            if (NetworkUtils.isOnline(getActivity())) {
                expansionReady = true;
            } else {
                setupDone = true;
            }
            return;
        }
        setupDone = true;
    }

    /**
     * Runs only for a pending migration or a ready expansion check. The purchase query goes out
     * after 1250 ms, and a navigation message after 30000 ms makes sure navigation is attempted
     * even if no result arrives.
     */
    private void scheduleExpansionCheck() {
        if (!migrationPending) {
            if (!expansionReady) return;
        }
        accessChecker.start();
        handler.postDelayed(new ExpansionCheckRunnable(this), 1250);
        handler.sendEmptyMessageDelayed(876416, 30000);
    }


    /**
     * Starts a new thread on each call, from startSplash and from CampaignUpdateReceiver.
     */
    void startBackgroundWork() {
        new Thread(new LicenseCheckRunnable(this)).start();
    }

    /**
     * Called from the LicenseCheckRunnable background thread.
     */
    final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectivityReceiver, filter);
    }


    /**
     * Returns true only when a skinned background image exists. The color applies to five text
     * views, including the waiting message, which is therefore a TextView. The band color falls
     * back to the app resource when the skin has none.
     */
    private boolean applySplashColors() {
        boolean hasBackground = false;

        Integer color = SkinAssets.getInteger("splashscreen_title_color");
        if (color != null) {
            TextView subtitle = (TextView) getView().findViewById(R.id.initStatusText2);
            TextView[] views = {appNameView, waitingMessage, statusView, timeRemainingView, subtitle};
            for (TextView v : views) {
                v.setTextColor(color);
            }
            progressController.setColor(color);
        }

        waitingMessage.startRotation();

        if (SkinAssets.getImage(getActivity(), R.drawable.splash_background) != null) {
            getView().findViewById(R.id.imageViewItoochLogo).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.imageViewPoweredByPelrotia).setVisibility(View.INVISIBLE);

            Integer bandColor = SkinAssets.getIntegerResource(getActivity(), R.color.splash_background_band);
            int colorValue = bandColor != null ? bandColor : getResources().getColor(R.color.splash_background_band);
            splashLayout.setBackgroundColor(colorValue);
            ((ImageView) getView().findViewById(R.id.background)).setImageResource(R.drawable.splash_background);
            hasBackground = true;
        }
        return hasBackground;
    }

    protected void showStatusCode(int code) {
        // Skips repeated codes so the same state does not reset the text.
        if (lastState != code) {
            lastState = code;
            statusView.setText(XAPKFileDownloader.getStateMessageId(code));
        }
    }

    /**
     * Shifting by 8 divides by 256 so long byte counts fit the int range of ProgressBar;
     * 3,000,000,000 bytes becomes 11,718,750. Max and progress are scaled alike, so their ratio is
     * unchanged.
     */
    protected synchronized void updateDownloadProgress(long total, long progress, long timeRemaining, float speed) {
        timeRemainingView.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(timeRemaining)));
        progressBar.setMax((int) (total >> 8));
        progressBar.setProgress((int) (progress >> 8));
    }

    protected void startSplash(Bundle savedInstanceState) {
        // Start of the two-second minimum that navigateNext enforces.
        startTimeMillis = System.currentTimeMillis();

        if (LoginManager.isLoginConfigured(getActivity())) {
            sessionChecker = new LoginManager(getActivity());
            sessionChecker.logoutIfExpired();
        }

        updateBrandingIndicator();

        CampaignMailer mailer = new CampaignMailer(getActivity().getApplicationContext());
        if (mailer.isSubscribed()) {
            mailer.subscribe(null);
        }

        // checkExpansionFiles must run first because it creates accessChecker, and checkMigration
        // must run before scheduleExpansionCheck so that a pending migration triggers the check.
        // Without an access checker, both flags are set so that canProceed does not wait on them.
        if (AccessChecker.isAvailable(getActivity())) {
            checkExpansionFiles();
            checkMigration();
            scheduleExpansionCheck();
        } else {
            setupDone = true;
            migrationPending = false;
        }

        startBackgroundWork();
        initLicenseChecker();
    }


    /**
     * Null SKUs leave access unchanged. Otherwise access is granted when the product id is present
     * and revoked when it is not.
     */
    protected void runExpansionCheck(Set<String> skus) {
        if (skus != null) {
            if (skus.contains(AccessChecker.getProductId())) {
                AccessChecker.grantAccess(getActivity());
            } else {
                AccessChecker.revokeAccess(getActivity());
            }
        }

        setupDone = true;
        navigateNext();
    }

    @Override
    public void allow(int reason) {
        Preferences.getInstance(getActivity()).putBoolean(Preferences.PrefKey.APPLICATION_ACCESS_CHECKED, Boolean.valueOf(true));
        licensePending = false;
        navigateNext();
    }

    @Override
    public void applicationError(int code) {
        AnalyticsHelper.sendLicensingEvent(getActivity(), "Application error " + code);
        allow(0);
    }

    /**
     * The state codes 8 and 9 show internet_error and the codes 15, 16, 18 and 19 show
     * state_failed_fetching_url, each hiding the dashboard. States 7, 12 and 14 show their own
     * message with the dashboard kept. State 4 is determinate, state 5 hands off to onLicenseRetry
     * without touching the views, and any other code leaves the bar indeterminate and visible.
     */
    protected synchronized void handleDownloadState(int statusCode) {
        showStatusCode(statusCode);
        boolean indeterminate = true;
        boolean shouldShow = true;

        switch (statusCode) {
            case 16:
            case 15:
            case 8:
            case 9:
            case 18:
            case 19:
                indeterminate = (statusCode == 9 || statusCode == 8);
                showErrorDialog(indeterminate ? R.string.internet_error : R.string.state_failed_fetching_url);
                shouldShow = false;
                indeterminate = false;
                break;
            case 4:
                indeterminate = false;
                break;
            case 14:
            case 7:
            case 12:
                showErrorDialog(XAPKFileDownloader.getStateMessageId(statusCode));
                shouldShow = true;
                indeterminate = false;
                break;
            case 5:
                onLicenseRetry();
                return;
        }

        int visibility = shouldShow ? View.VISIBLE : View.GONE;
        if (downloaderDashboard.getVisibility() != visibility) {
            downloaderDashboard.setVisibility(visibility);
        }
        progressBar.setIndeterminate(indeterminate);
    }


    protected abstract void setupViews();

    /**
     * The dialog cannot be cancelled, so only Retry dismisses it and re-enables dialogs.
     */
    protected void showErrorDialog(int messageId) {
        if (canShowDialog) {
            canShowDialog = false;
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.retry, new RetryDialogListener(this))
                    .setCancelable(false).show();
        }
    }

    protected void showLoadingView() {
        // Making the init layout visible matters, because canProceed fails while it is GONE.
        initLayout.setVisibility(View.VISIBLE);
        progressController.setVisibility(View.VISIBLE);
        progressController.reset();
        downloaderDashboard.setVisibility(View.INVISIBLE);
        waitingMessage.startRotation();
    }

    @Override
    public void dontAllow(int reason) {
        if (reason == LicenseCodes.LICENSE_DENIED) {
            DialogHelper.showLicenseDialog(getActivity(), new FinishActivityRunnable(this));
        } else if (reason == 561) {
            AnalyticsHelper.sendLicensingEvent(getActivity(), "Not licensed " + reason);
            allow(0);
        }
    }

    /**
     * With a skinned background, message 807493 sets checkPassed and navigates after 2500 ms,
     * leaving the skin on screen. Without one, the same two steps run at once.
     */
    protected void showWaitingMessage() {
        if (applySplashColors()) {
            progressController.reset();
            handler.sendEmptyMessageDelayed(807493, 2500);
        } else {
            checkPassed = true;
            navigateNext();
        }
    }

    @Override
    public void onUpdate() {
        getActivity().moveTaskToBack(true);
    }

    /**
     * Called from both navigateNext and onDestroyView. Clearing the handler drops pending retries
     * and the 30-second fallback. It needs waitingMessage, so it only works once the view is
     * bound.
     */
    protected void releaseResources() {
        if (accessChecker != null) {
            accessChecker.release();
        }

        if (progressController != null) {
            progressController.destroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        waitingMessage.stopRotation();
    }

    /**
     * All seven conditions must hold. For example, a running expansion download hides the init
     * layout, which keeps this false even after every other check has passed.
     */
    protected boolean canProceed() {
        return setupDone && !wasStopped && checkPassed && !licensePending && !adShowing && !isInitLayoutHidden() && !migrationPending;
    }

    protected void navigateNext() {
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        // For example, after 500 ms the retry is posted 1500 ms later. RetryRunnable calls the
        // overridable navigateNext, so subclass gating is applied again.
        if (elapsed < 2000L) {
            handler.postDelayed(new RetryRunnable(this), 2000L - elapsed);
            return;
        }

        // Released before leaving, so pending handler messages cannot trigger a second navigation.
        releaseResources();

        AdDao adDao = new AdDao(getActivity());
        // If an ad is current, the view is hidden and the next screen is shown only when the ad
        // activity returns with request code 2347.
        if (adDao.findCurrent() != null) {
            getView().setVisibility(View.GONE);
            InterstitialAdActivity.startForResult(this, 2347);
        } else {
            getNavigationActivity().showFragmentAppear(createNextScreen());
        }
    }

    protected abstract BaseFragment createNextScreen();

    protected boolean isInitLayoutHidden() {
        return initLayout.getVisibility() == View.GONE;
    }

    protected void hideInitLayout() {
        initLayout.setVisibility(View.GONE);
    }

    protected abstract void onLicenseRetry();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2347 matches the request code used in navigateNext. The next screen is shown with 0, 0
        // as its arguments.
        if (requestCode == 2347) {
            getNavigationActivity().showFragmentWithAnimation(createNextScreen(), 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHelpTopic(getString(R.string.splash_screen_activity));
        preferences = Preferences.getInstance(getActivity());
        // The two app-event receivers are registered here. The connectivity receiver is only
        // created here, and it is registered later and only after a failed campaign sync.
        adCampaignReceiver = new AdCampaignEndReceiver(this);
        connectivityReceiver = new ConnectivityReceiver2(this);

        BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END, adCampaignReceiver);
        BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE, campaignUpdateReceiver);

        requestStoragePermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.itooch_splash_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        waitingMessage.stopRotation();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (licenseManager != null) {
            licenseManager.destroy();
        }
        releaseResources();
        BroadcastHelper.unregister(getActivity(), adCampaignReceiver);
        BroadcastHelper.unregister(getActivity(), campaignUpdateReceiver);
        // The connectivity receiver may never have been registered, in which case unregistering
        // throws, hence the catch.
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Throwable ignore) {
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reconnects the download client that onStop disconnected.
        if (expansionFileManager != null) {
            expansionFileManager.connectStub();
        }
        // After a stop, navigation is retried unless an ad is showing or expansion files are still
        // undelivered.
        if (wasStopped) {
            wasStopped = false;
            if (!adShowing && (expansionFileManager == null || (expansionFileManager != null && expansionFileManager.isExpansionFileDelivered()))) {
                navigateNext();
            }
        }
    }

    /**
     * Holds the fragment weakly, so queued delayed messages do not keep it alive. Messages are
     * dropped once the fragment is collected or detached.
     */
    protected static class SplashHandler extends Handler {
        WeakReference<SplashFragment> activityRef;

        public SplashHandler(SplashFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashFragment activity = activityRef.get();
            if (activity != null) {
                if (activity.getActivity() != null) {
                    // 9876 is download status, 34878763 applies skin colors, 82736 and 638 end the
                    // purchase check without and with SKUs, 2362 is download state, 7537 is
                    // progress, 807493 ends the skin delay and 876416 tries navigation.
                    switch (msg.what) {
                        case 9876:
                            activity.onDownloadStatus(msg);
                            break;
                        case 34878763:
                            activity.applySplashColors();
                            break;
                        case 82736:
                            activity.handleExpansionCheck(null);
                            break;
                        case 638:
                            Set<String> skus = (Set<String>) msg.getData().getSerializable("");
                            activity.handleExpansionCheck(skus);
                            break;
                        case 2362:
                            activity.handleDownloadState(msg.getData().getInt("STATE"));
                            break;
                        case 807493:
                            activity.checkPassed = true;
                            activity.navigateNext();
                            break;
                        case 7537:
                            activity.updateDownloadProgress(msg.getData().getLong("OVERALL_TOTAL"), msg.getData().getLong("OVERALL_PROGRESS"), msg.getData().getLong("TIME_REMANING"), msg.getData().getFloat("CURRENT_SPEED"));
                            break;
                        case 876416:
                            activity.navigateNext();
                            break;
                    }
                }
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (expansionFileManager != null) {
            expansionFileManager.disconnectStub();
        }
        // Blocks canProceed until onResume clears it.
        wasStopped = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressController = new ProgressWheelAnimator((ProgressWheel) view.findViewById(R.id.installProgressBar));
        initLayout = view.findViewById(R.id.initLayout);
        statusView = (TextView) view.findViewById(R.id.statusText);
        waitingMessage = (SplashWaitingMessage) view.findViewById(R.id.initStatusText);
        appNameView = (TextView) view.findViewById(R.id.appNameTextView);
        downloaderDashboard = view.findViewById(R.id.downloaderDashboard);
        timeRemainingView = (TextView) view.findViewById(R.id.progressTimeRemaining);
        splashLayout = view.findViewById(R.id.splashLayout);

        // All three views start GONE, and showLoadingView or download states reveal them later.
        initLayout.setVisibility(View.GONE);
        progressController.setVisibility(View.GONE);
        downloaderDashboard.setVisibility(View.GONE);

        // Subclass hook, run after every view field is bound.
        setupViews();

        // Nothing starts when the requirements are unmet. A display narrower than 480 (for example
        // 320) shows a warning, and startSplash then waits for its OK button.
        if (NetworkUtils.meetsRequirements(getActivity())) {
            if (DisplayUtils.getDisplaySize(getActivity()).x < 480) {
                new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.screen_not_match_title).setMessage(R.string.screen_not_match).setPositiveButton("Ok",
                        new ScreenSizeDialogListener(this, savedInstanceState)).show();
            } else {
                startSplash(savedInstanceState);
            }
        }
    }
}
