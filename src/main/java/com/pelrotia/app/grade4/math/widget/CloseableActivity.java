/*
 * Base Activity for screens with a close button. It applies fullscreen and translucent-status
 * options before super.onCreate, logs lifecycle callbacks, reports screen views under screenTitle
 * and plays a zoom-out transition on finish. Clicks pass through onClick, which needs a slot from
 * Application.acquireSlot for getCategoryId() and the activity to be resumed, and then reach
 * onSingleClick, where the close view triggers onBackPressed. When offline on resume, a
 * DelayedCloseTask shows a no-network dialog after 750 ms, and that dialog finishes the activity.
 */
package com.pelrotia.app.grade4.math.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

/**
 * Implements Closeable logic Analytics
 */
public class CloseableActivity extends Activity implements View.OnClickListener {

	/**
	 * Read only in onCreate, so setTranslucentStatus and setFullScreen take effect only when
	 * called before super.onCreate.
	 */
	private boolean translucentStatus = true;

	private boolean fullScreen = true;
	/**
	 * Set from DisplayUtils.isTablet() in onCreate; isTablet() returns false before then.
	 */
	private boolean tabletLayout = false;
	private boolean clicksEnabled;

	/**
	 * Built from the runtime subclass name: drop "Activity", then put a space before each capital
	 * that follows another character, so QuizResultActivity becomes "Quiz Result".
	 */
	private String screenTitle = getClass().getSimpleName().replace("Activity", "").replaceAll("(.)([A-Z])", "$1 $2");

	protected void setTranslucentStatus(boolean translucentStatus) {
		this.translucentStatus = translucentStatus;
	}

	/**
	 * Needs the content view to be set already, since it looks up R.id.close; it does nothing when
	 * no such view exists.
	 */
	protected void setupCloseButton() {

		View view = findViewById(R.id.close);

		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	protected void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

	protected void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	protected int getCategoryId() {
		return Application.throttleIntervalMs;
	}

	protected String getActivityName() {
		return getClass().getName();
	}

	public boolean isTablet() {
		return tabletLayout;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.zoom_disappear);
	}

	@Override
	public final void onClick(View view) {

		// acquireSlot is evaluated first, so it runs even while clicks are disabled.
		if (Application.acquireSlot(getCategoryId()) && clicksEnabled) {
			onSingleClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		NetworkUtils.applyConfiguration(this);
		DisplayUtils.setFullscreen(this, fullScreen, translucentStatus);
		tabletLayout = DisplayUtils.isTablet();
		super.onCreate(savedInstanceState);
		Logger.warning(getActivityName(), "onCreate - locale : " + FeatureFlags.getLocale());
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
	protected void onResume() {

		super.onResume();
		Logger.warning(getActivityName(), "onResume");
		((Application)getApplication()).onBackgroundChanged(false);
		
		AnalyticsHelper.sendScreenView(this, screenTitle);

		clicksEnabled = true;

		if (!NetworkUtils.isOnline(this)) {
			Handler handler = new Handler();
			handler.postDelayed(new DelayedCloseTask(this), 750);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.warning(getActivityName(), "onSaveInstanceState");
	}

	protected void onSingleClick(View view) {

		SoundPlayer.playSound(this, R.raw.click);

		// Subclasses that override onSingleClick keep close handling only by calling super.
		if (view.getId() == R.id.close) {
			onBackPressed();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		Logger.warning(getActivityName(), "onStart");

		if (getIntent() != null) {
			AnalyticsHelper.sendReferrerLink(this, screenTitle, getIntent().getData());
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
