/*
 * Shows a full-screen campaign ad, either an image or GIF, or a video, and reports prints, clicks,
 * skips and full views to AnalyticsHelper. startForResult opens the startup ad from AdDao; start
 * opens the next item from ContentRepository and keeps an AdListener in a static field. onCreate
 * builds the model, looks up its campaign, inflates the layout and picks setupImage or setupVideo
 * by the model's type. For videos, VideoProgressTask polls the playback position in the background
 * and drives the progress bar and countdown. Meanwhile canClose keeps the back and close buttons
 * inert until remainingMillis reaches zero.
 */
package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrotia.app.grade4.math.dao.AdDao;
import com.pelrotia.app.grade4.math.dao.ContentRepository;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Ad;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.InterstitialAd2;
import com.pelrotia.app.grade4.math.model.StartupAd;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;
import com.pelrotia.app.grade4.math.widget.GifWebView;
import com.google.android.gms.ads.AdListener;

/**
 * The video / image ad displayed in full screen.
 */
public class InterstitialAdActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * onCreate shows an InterstitialAd2 as an image and treats any other model as a StartupAd
	 * video; the casts in setupImage, setupVideo and skipVideo rely on that split.
	 */
	private Ad adModel;
	private ProgressBar videoProgress;
	private TextView timeLeft;
	/**
	 * Campaign folder from ContextPaths; media file names from the model are appended to it.
	 */
	private String adPath = null;
	/**
	 * Set by onCompletion; once true, a forced ad has no time left.
	 */
	private boolean videoEnded = false;
	private ImageButton volumeButton;
	/**
	 * Stays null for image ads, which is why finish, onPause and onResume check it.
	 */
	private VideoProgressTask videoTask;
	private AudioManager audioManager;
	private View closeButtonView;
	private ImageButton closeOrWaitButton;
	VideoView adVideo;
	private ImageView adImage;
	/**
	 * Campaign found by the ad's campaign id; every analytics event is sent with it.
	 */
	private Campaign adItem;
	private boolean isStartup;
	/**
	 * Static so start can hand it to the new instance. finish calls onAdClosed and clears it, and
	 * startForResult clears it so a listener from an earlier start is not reused.
	 */
	private static AdListener adListener;

	private static Intent createIntent(Context context, boolean isStartup) {
		Intent intent = new Intent(context, InterstitialAdActivity.class);
		intent.putExtra("IS_STARTUP", isStartup);
		return intent;
	}

	private Ad createAdModel() {
		if (isStartup) {
			// Startup flow takes the current ad from AdDao; otherwise the next item comes from
			// ContentRepository.
			return new AdDao(this).findCurrent();
		} else {
			return new ContentRepository(this).nextItem();
		}
	}

	/**
	 * The int is passed as the request code that comes back to the fragment's onActivityResult.
	 */
	public static void startForResult(Fragment fragment, int resultCode) {
		adListener = null;
		Intent intent = createIntent(fragment.getActivity(), true);
		fragment.startActivityForResult(intent, resultCode);
		fragment.getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
	}

	public static void start(Context context, AdListener listener) {
		adListener = listener;

		Intent intent = createIntent(context, false);
		context.startActivity(intent);

		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
		}
	}

	private void setMuted(boolean mute) {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);

		if (!mute) {
			// Unmuting sets music volume to a third of its maximum by integer division: a maximum
			// of 15 gives 5.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3), 0);
		}

		updateVolumeIcon();
	}

	/**
	 * Hides the image and its close button and wires the wait-or-close and volume buttons. It then
	 * unmutes, points the video view at the file and starts VideoProgressTask, which begins
	 * playback in runPlayback.
	 */
	private void setupVideo() {
		adImage.setVisibility(View.GONE);
		closeOrWaitButton = (ImageButton) findViewById(R.id.btnVideoWaitOrClose);
		volumeButton = (ImageButton) findViewById(R.id.btnVideoAdVolume);
		timeLeft = (TextView) findViewById(R.id.txtTimeLeft);
		closeOrWaitButton.setOnClickListener(this);
		closeButtonView.setVisibility(View.GONE);
		volumeButton.setOnClickListener(this);
		setMuted(false);
		StartupAd ad = (StartupAd) adModel;
		String videoPathOnSdCard = adPath + ad.getImageMedium();
		adVideo.setOnCompletionListener(this);
		adVideo.setVideoPath(videoPathOnSdCard);
		videoTask = new VideoProgressTask();
		videoTask.execute(new Void[0]);
		AnalyticsHelper.sendCampaignEvent(this, adItem, "Video prints");
	}

	private void setupImage() {
		findViewById(R.id.videoAd).setVisibility(View.GONE);
		closeButtonView.setVisibility(View.VISIBLE);
		closeButtonView.setOnClickListener(this);
		InterstitialAd2 ad = (InterstitialAd2) adModel;
		// getImageForScreen picks the file. Its bitmap size, scaled for the ad's density by
		// scaledSize, becomes the centered layout size.
		String adImgPathOnSdCard = adPath + ad.getImageForScreen();
		Bitmap bmp = BitmapFactory.decodeFile(adImgPathOnSdCard);
		Point bmpSizeStartup = ImageUtils.scaledSize(bmp, ad.getDensity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bmpSizeStartup.x, bmpSizeStartup.y);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// GIFs go into a GifWebView added to the root layout. Its fixed id is also a case in
		// onClick, so tapping it opens the link like tapping the image.
		if (adImgPathOnSdCard.endsWith(".gif")) {
			GifWebView gif = new GifWebView(this);
			gif.setId(-5132809);
			ViewGroup root = (ViewGroup) findViewById(R.id.RelativeLayout1);
			root.addView(gif);
			gif.setFilePath(adImgPathOnSdCard);
			gif.setLayoutParams(params);
			gif.setOnClickListener(this);
		} else {
			adImage.setLayoutParams(params);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			adImage.setImageBitmap(bmp);

			adImage.setOnClickListener(this);
		}

		AnalyticsHelper.sendCampaignEvent(this, adItem, "Interstitial prints");
	}

	private void openAdLink() {
		Uri uri = Uri.parse(adModel.getUrl());
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		// The click event name follows the model type.
		String event = adModel instanceof InterstitialAd2 ? "Interstitial clicks" : "Video clicks";
		AnalyticsHelper.sendCampaignEvent(this, adItem, event);
	}

	private boolean canClose() {
		// Image ads can close at any time; video ads only once remainingMillis returns 0.
		return !(adModel instanceof StartupAd) || remainingMillis() == 0;
	}

	/**
	 * A forced ad must play to the end: remaining time is duration minus position until
	 * onCompletion sets videoEnded. Otherwise only getMinimumPlayback seconds are required. With
	 * 5, position 3200 leaves 1800 ms, and from 5000 ms on the result is 0. Non-video models
	 * always get 0.
	 */
	private int remainingMillis() {
		int millis = 0;

		if (adModel instanceof StartupAd) {
			StartupAd ad = (StartupAd) adModel;
			if (ad.isForced()) {
				millis = videoEnded ? 0 : adVideo.getDuration() - adVideo.getCurrentPosition();
			} else {
				int maxDisplayMillis = ad.getMinimumPlayback() * 1000;
				int remainingMillis = maxDisplayMillis - adVideo.getCurrentPosition();
				millis = remainingMillis > 0 ? remainingMillis : 0;
			}
		}

		return millis;
	}

	private void updateVolumeIcon() {
		int amplitude = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The icon follows the real stream volume, so 0 shows the sound-off icon however it was
		// reached.
		volumeButton.setImageResource(amplitude == 0 ? R.drawable.button_sound_off : R.drawable.button_sound_on);
	}

	/**
	 * paused and skipped are set on the UI thread by pausePlayback, resumePlayback and skipVideo
	 * and read by the polling loop. seekTime keeps the last position so playback can resume there.
	 */
	class VideoProgressTask extends AsyncTask {
		private boolean paused = false;
		private boolean skipped = false;
		int duration = 0;
		int seekTime = 0;
		private final String tag = VideoProgressTask.class.getSimpleName();

		/**
		 * Starts the video, then loops. While paused it sleeps one second at a time. Otherwise it
		 * reads the position and publishes it as a percentage of the prepared duration: 4500 of
		 * 15000 ms gives 30. The loop ends once the progress bar reaches 100 or skipped is set.
		 */
		protected Void runPlayback(Void... params) {
			adVideo.seekTo(seekTime);
			adVideo.start();
			// The duration is known only after preparation; until then it stays 0.
			adVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					duration = mp.getDuration();
				}
			});
			while (true) {
				if (paused) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Logger.info(tag, "Can't sleep " + e.getMessage());
					}

					continue;
				} else {
					seekTime = adVideo.getCurrentPosition();

					// Position 0, before playback has begun, publishes nothing.
					if (seekTime > 0) {
						try {
							publishProgress(new Integer[]{100 * seekTime / duration});
							if (videoProgress.getProgress() >= 100) {
								break;
							}
						} catch (Exception e) {
							// Any exception here, such as from the division while duration is
							// still 0, is logged and the loop polls again.
							Logger.info(tag, "Error publishing progress " + e.getMessage());
						}

					}
					if (videoProgress.getProgress() > 100 || skipped) {
						break;
					}
				}
			}

			return null;
		}

		protected void pausePlayback() {
			if (adVideo.canPause()) {
				adVideo.pause();
			}

			paused = true;
		}

		/**
		 * Runs on the UI thread after the loop ends; it forces the bar full and switches the
		 * button to the cross.
		 */
		protected void finishPlayback(Void result) {
			super.onPostExecute(result);
			videoProgress.setProgress(100);
			showCloseState();
		}

		protected void updateProgress(Integer... values) {
			super.onProgressUpdate(values);
			videoProgress.setProgress(values[0]);
			if (remainingMillis() == 0) {
				showCloseState();
			} else {
				// Countdown in seconds: 1800 ms left shows 1800/1000+1 = 2.
				timeLeft.setText(Integer.toString(Math.round(remainingMillis() / 1000 + 1)));
			}
		}

		protected void resumePlayback() {
			adVideo.seekTo(seekTime);
			adVideo.start();
			paused = false;
		}

		/**
		 * Called from finish whenever a video task exists. It reports a skip only when progress is
		 * below 51 and marks the ad skippable, saving it through AdDao. It also unmutes the stream
		 * and cancels the task, with skipped set so the loop exits.
		 */
		protected void skipVideo() {
			if (videoProgress.getProgress() < 51) {
				AnalyticsHelper.sendCampaignEvent(InterstitialAdActivity.this, adItem, "Video skips");
			}

			StartupAd ad = (StartupAd) adModel;
			ad.setSkippable(true);
			new AdDao(InterstitialAdActivity.this).update(ad);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			paused = false;
			skipped = true;
			// After cancel, AsyncTask does not call onPostExecute, so finishPlayback does not run.
			cancel(true);
		}

		private void showCloseState() {
			closeOrWaitButton.setImageResource(R.drawable.button_cross);
			timeLeft.setText("");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runPlayback((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishPlayback((Void) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Closing ends any video task and then tells the listener, which is cleared afterwards.
		if (videoTask != null) {
			videoTask.skipVideo();
		}

		if (adListener != null) {
			adListener.onAdClosed();
		}

		adListener = null;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until canClose allows it.
		if (canClose()) {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Taps on the video, the image or the GIF open the ad link; onTouch forwards video touches
		// here too.
		case R.id.videoView:
		case R.id.imageView:
		case -5132809:
			openAdLink();
			break;
		case R.id.btnVideoWaitOrClose:
		case R.id.btnCloseImageInterstitial:
			if (canClose()) {
				finish();
			}
			break;
		case R.id.btnVideoAdVolume:
			// Toggles sound: mutes when volume is nonzero, otherwise unmutes to a third of the
			// maximum.
			setMuted(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0);
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Makes remainingMillis return 0 for forced ads, and the full bar ends the polling loop.
		videoEnded = true;
		videoProgress.setProgress(100);
		AnalyticsHelper.sendCampaignEvent(this, adItem, "Video full view");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetworkUtils.applyConfiguration(this);
		super.onCreate(savedInstanceState);
		// The intent or its extras may be missing.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			// Missing extras leave isStartup false, which takes the ContentRepository path.
			isStartup = this.getIntent().getExtras().getBoolean("IS_STARTUP");
		}

		adModel = createAdModel();
		QuizDao dao = new QuizDao(this);
		// The model from createAdModel is dereferenced directly, so it must be non-null here.
		adItem = dao.get(adModel.getAdCampaignId());
		DisplayUtils.setFullscreen(this, true, adModel instanceof InterstitialAd2);
		setContentView(R.layout.activity_full_screen_ad);
		adPath = ContextPaths.getAdPath(this, String.valueOf(adModel.getAdCampaignId()));
		closeButtonView = findViewById(R.id.btnCloseImageInterstitial);
		adImage = (ImageView) findViewById(R.id.imageView);
		adImage.setOnClickListener(this);
		adVideo = (VideoView) findViewById(R.id.videoView);
		adVideo.setOnTouchListener(this);
		videoProgress = (ProgressBar) findViewById(R.id.progressBarVideo);
		// The audio manager must be set before setupVideo, which calls setMuted.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (adModel instanceof InterstitialAd2) {
			setupImage();
		} else {
			setupVideo();
		}

		if (adListener != null) {
			// The listener is told the ad loaded only after the views are set up.
			adListener.onAdLoaded();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (videoTask != null) {
			// Also sets the task's paused flag, so the polling loop sleeps instead of reading the
			// position.
			videoTask.pausePlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (videoTask != null) {
			// onResume also runs right after onCreate, so this seeks to the saved seekTime and
			// starts the video there too.
			videoTask.resumePlayback();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onClick(v);
		// Returns false so the touch is not consumed.
		return false;
	}
}
