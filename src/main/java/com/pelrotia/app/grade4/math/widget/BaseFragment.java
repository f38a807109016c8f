/*
 * Base class for the app's screens. When a subclass returns a mode other than NONE from
 * getImageMode, onViewCreated adds an ItoochImageView at the bottom left of the root view. That
 * view's timers are scheduled in onResume, reset by handleKeyUp and handleTouch, and cancelled in
 * onSaveInstanceState. Clicks arrive through the final onClick, which passes them to onViewClicked
 * only when the application slot is acquired and the fragment is resumed. It also holds shared
 * helpers for the greeting, the store, the license check, the storage permission and screenshot
 * feedback.
 */
package com.pelrotia.app.grade4.math.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.ScreenshotTask;
import com.pelrotia.app.grade4.math.util.permission.PermissionRequester;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, ScreenshotTask.ScreenshotCallback {

    /**
     * Stays null unless getImageMode is not NONE, which is why every use checks it for null first.
     */
    public ItoochImageView imageView;
    /**
     * True only between onResume and onPause, and onClick drops any click that arrives outside
     * that window.
     */
    private boolean isResumed;
    /**
     * When set, each onResume reports a screen view under this name, so it must be set before the
     * resume it should count for.
     */
    private String helpTopic;

    protected ItoochImageView.Mode getImageMode() {
        return ItoochImageView.Mode.NONE;
    }

    /**
     * Handles the key up event. It resets the iToochImage timers.
     *
     * @param event the key event
     */
    public void handleKeyUp(KeyEvent event) {
        if (imageView != null) {
            // Only key-up events reset the timers. Key-down events are ignored.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                imageView.resetTimers();
            }
        }
    }

    /**
     * The default plays the click sound, so an override that does not call super plays no sound.
     */
    protected void onViewClicked(View view) {
        SoundPlayer.playSound(getActivity(), R.raw.click);
    }

    protected void setGreeting(TextView textView) {
        Lifelines user = new UserDao(getActivity()).getCurrentUser();
        String hello = getResources().getString(R.string.hello);

        // The text is the hello string, a newline and the user's name. The activity must contain a
        // menuPlayerName view, or player is null on the next line.
        textView.setText(hello + "\n" + user.getName());
        TextView player = (TextView) getActivity().findViewById(R.id.menuPlayerName);
        player.setText(user.getName());
    }

    /**
     * Handles the touch event. It resets the iToochImage timers.
     *
     * @param event the motion event
     * @return always true
     */
    public boolean handleTouch(MotionEvent event) {
        if (imageView != null) {
            imageView.resetTimers();
        }
        // Returns true whether or not an image view exists.
        return true;
    }

    /**
     * @see ScreenshotTask.ScreenshotCallback#onSaved(String)
     */
    @Override
    public String onSaved(String path) {
        // Opens the feedback screen with the saved screenshot path and returns the same path to
        // the caller.
        FeedbackActivity.launchWithScreenshot(getActivity(), path);
        return path;
    }

    protected void setHelpTopic(String helpTopic) {
        this.helpTopic = helpTopic;
    }

    public void onUpdate() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Logger.warning(getLogTag(), "onSaveInstanceState pSavedInstanceState");
        } else {
            Logger.warning(getLogTag(), "onSaveInstanceState");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.warning(getLogTag(), "onAttach");
    }

    @Override
    public final void onClick(View view) {
        // acquireDefaultSlot is called before the resumed check, so it runs even for clicks that
        // are then ignored. onClick is final so that subclasses cannot skip this gate.
        if (Application.acquireDefaultSlot()) {
            if (isResumed)
                onViewClicked(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.warning(getLogTag(), "onActivityCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warning(getLogTag(), "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.warning(getLogTag(), "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.warning(getLogTag(), "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.warning(getLogTag(), "onResume");
        if (helpTopic != null) {
            AnalyticsHelper.sendScreenView(getActivity(), helpTopic);
        }
        if (imageView != null) {
            // Timers are scheduled again on every resume, and are cancelled in onSaveInstanceState
            // rather than in onPause.
            imageView.scheduleTimers();
        }
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            Logger.warning(getLogTag(), "onSaveInstanceState pOutState");
        } else {
            Logger.warning(getLogTag(), "onSaveInstanceState");
        }
        if (imageView != null) {
            imageView.cancelTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.warning(getLogTag(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.warning(getLogTag(), "onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.warning(getLogTag(), "onViewCreated");
        // The root view is cast to ViewGroup, so a fragment that asks for an image must use a
        // ViewGroup as its root. The alignment rules only place the image at the bottom left when
        // that root is a RelativeLayout.
        if (getImageMode() != ItoochImageView.Mode.NONE) {
            imageView = new ItoochImageView(getActivity());
            imageView.setMode(getImageMode());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            ((ViewGroup) view).addView(imageView, layoutParams);
        }
    }

    protected String getLogTag() {
        return this.getClass().getName();
    }

    public NavigationActivity getNavigationActivity() {
        // The cast fails if the host activity is not a NavigationActivity.
        return (NavigationActivity) super.getActivity();
    }

    protected void openStore() {
        // When the device is offline, a no-network dialog is shown instead of opening the store.
        if (!NetworkUtils.isOnline(getActivity())) {
            DialogHelper.showNoNetworkDialog(getActivity());
        } else {
            StoreActivity.openStore(getActivity());
        }
    }

    protected void checkLicense() {
        // Two different LicenseChecker classes are consulted. The dialog appears only when the
        // screens one reports no license and the api one reports an expired license.
        if (!com.pelrotia.app.grade4.math.screens.LicenseChecker.hasLicense(getActivity()) && LicenseChecker.hasExpiredLicense(getActivity())) {
            Preferences prefs = Preferences.getInstance(getActivity());
            String licenseCode = prefs.getString(Preferences.PrefKey2.LICENSE_CODE, null);
            String message;
            // A saved license code is put into the message once and then cleared, so later checks
            // show the generic expiry message.
            if (licenseCode == null) {
                message = getString(R.string.license_app_expired);
            } else {
                message = getString(R.string.license_app_expired_code, licenseCode);
                prefs.putString(Preferences.PrefKey2.LICENSE_CODE, null);
            }

            // Any button on this dialog leads to LicenseDialogListener, which either opens
            // activation or reports that there is no network.
            DialogHelper.showMessageDialog(getActivity(), message,
                    new LicenseDialogListener(this));
        }
    }

    protected void requestStoragePermission() {
        // PermissionCallback has empty grant and deny methods, so the result of this request is
        // not acted on here.
        PermissionRequester permissions = new PermissionRequester(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                new PermissionCallback(this));
        permissions.request();
    }
}
