/*
 * Base FragmentActivity that logs each lifecycle callback, reports screen views and activity start
 * and stop to AnalyticsHelper, and gates clicks. onClick passes a click to onSingleClick only when
 * the application grants a slot and the activity is between onResume and onPause. On resume it
 * restarts the app if the session has expired. When offline, it posts a delayed check that shows a
 * no-network dialog whose callback finishes the activity.
 */
package com.pelrotia.app.grade4.math.widget;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.ScreenshotTask.ScreenshotCallback;

/**
 * Base fragment activity that logs its lifecycle and reports analytics.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, ScreenshotCallback {

	private final boolean backEnabled = true;
	private final boolean resumable = true;

	/**
	 * True only from onResume until onPause, so clicks that arrive while paused are dropped.
	 */
	private boolean clicksEnabled;
	/**
	 * Set by subclasses through setPageName; while it is null, onResume sends no screen view and
	 * onStart passes null to sendReferrerLink.
	 */
	private String pageName;

	/**
	 * Screenshot callback: opens the feedback screen with the saved screenshot and hands the same
	 * name back.
	 */
	@Override
	public String onSaved(String screenShotName) {
		FeedbackActivity.launchWithScreenshot(this, screenShotName);
		return screenShotName;
	}

	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}

	protected String getActivityName() {
		return getClass().getName();
	}

	@Override
	public final void onClick(View view) {

		// acquireDefaultSlot is evaluated first, so it is called even while clicks are disabled.
		if (Application.acquireDefaultSlot() && clicksEnabled) {
			onSingleClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		NetworkUtils.applyConfiguration(this);
		DisplayUtils.setFullscreen(this, true, true);
		super.onCreate(savedInstanceState);
		Logger.warning(getActivityName(), "onCreate - locale : "+FeatureFlags.getLocale());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.warning(getActivityName(), "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.warning(getActivityName(), "onPause");
		clicksEnabled = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.warning(getActivityName(), "onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.warning(getActivityName(), "onRestoreInstanceState");
	}

	@Override
	protected void onResume() {

		Logger.warning(getActivityName(), "onResume");
		super.onResume();
		Application app = ((Application)getApplication());
		
		if (app.isSessionExpired()) {
			// Execution continues after restartApp; the rest of onResume still runs.
			app.restartApp();
		}
		
		app.onBackgroundChanged(false);
		clicksEnabled = true;

		if (pageName != null) {
			AnalyticsHelper.sendScreenView(this, pageName);
		}

		if (!NetworkUtils.isOnline(this)) {
			Handler handler = new Handler();
			// After 750 ms DelayedFeedbackCheck shows the no-network dialog, whose callback
			// finishes this activity.
			handler.postDelayed(new DelayedFeedbackCheck(this), 750);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.warning(getActivityName(), "onSaveInstanceState");
	}

	/**
	 * Subclasses that override this should call super to keep the click sound.
	 */
	protected void onSingleClick(View view) {

		SoundPlayer.playSound(this, R.raw.click);
	}

	@Override
	protected void onStart() {

		super.onStart();

		Logger.warning(getActivityName(), "onStart");

		if (getIntent() != null) {
			AnalyticsHelper.sendReferrerLink(this, pageName, getIntent().getData());
		}

		AnalyticsHelper.activityStart(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		Logger.warning(getActivityName(), "onStop");

		AnalyticsHelper.activityStop(this);
	}
}
