/*
 * Shows a mascot image that swings in and out by rotation and can display wait, cheer,
 * score-feedback, belt and laurel images. Each show method checks the shared animating flag. While
 * a hide rotation runs, the request is stored as one deferred Runnable through setAnimationEnd,
 * and onAnimationEnd clears the flag and runs it, so the latest request wins. scheduleTimers sets
 * up two java.util.Timer tasks that fire after 40 and 50 seconds, and resetTimers first closes any
 * pending wait image. Taps count only while the view is clickable, and hide turns that off.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BeltResources;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ItoochImageView extends SkinnedImageView implements Animation.AnimationListener {

	private static final String TAG = ItoochImageView.class.getName();

	private int imageRes;
	/**
	 * Holds the single action to run after the hide rotation; each new request overwrites the
	 * previous one, so only the last one survives.
	 */
	private Runnable animationEndAction;
	/**
	 * True from the moment hide() starts a rotation until onAnimationEnd; while it is set, the
	 * show methods defer instead of drawing.
	 */
	private boolean animating = false;
	/**
	 * Picks use Random.nextInt(length), so each array's own length bounds the index; the wrong set
	 * has nine entries and the other two have ten.
	 */
	private final int[] waitImages = new int[] { R.drawable.wait0,
			R.drawable.wait1, R.drawable.wait2, R.drawable.wait3,
			R.drawable.wait4, R.drawable.wait5, R.drawable.wait6,
			R.drawable.wait7, R.drawable.wait8, R.drawable.wait9 };
	private final int[] goodImages = new int[] { R.drawable.good0,
			R.drawable.good1, R.drawable.good2, R.drawable.good3,
			R.drawable.good4, R.drawable.good5, R.drawable.good6,
			R.drawable.good7, R.drawable.good8, R.drawable.good9 };
	private final int[] wrongImages = new int[] { R.drawable.wrong0,
			R.drawable.wrong1, R.drawable.wrong2, R.drawable.wrong3,
			R.drawable.wrong4, R.drawable.wrong5, R.drawable.wrong6,
			R.drawable.wrong7, R.drawable.wrong8 };

	private final Timer timer = new Timer();
	private TimerTask showWaitTask;
	private TimerTask hideTask;
	private RotateAnimation showAnimation;
	private RotateAnimation hideAnimation;
	/**
	 * Holds the last score passed to showPoints, kept even when no belt was drawn, so
	 * finishPendingHide can show it in ALL mode.
	 */
	private int score = 0;
	/**
	 * Set when showWait puts up a wait image; finishPendingHide consumes it once.
	 */
	private boolean pendingHide = false;
	private final int beltMarginLeft;
	private Mode mode;

	public enum Mode {
		NONE, ONLY_WAIT, ALL
	};

	/**
	 * On tablets showPoints draws the belt without needing force.
	 */
	private final boolean featureFlag = DisplayUtils.isTablet();

	public ItoochImageView(Context context) {
		this(context, null);
	}

	public ItoochImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		beltMarginLeft = (int) context.getResources().getDimension(
				R.dimen.itooch_belt_margin_left);
		// Starts hidden, so the first showWait passes its INVISIBLE check.
		setVisibility(View.INVISIBLE);
		setClickable(true);
		setOnClickListener(new ImageClickListener(this));
	}

	/**
	 * clearAnimation drops any running rotation before the show rotation starts; the drawable is
	 * reloaded only when the resource id changes.
	 */
	private void showImage(final int imgResId, boolean resetTimers) {
		clearAnimation();
		if (imageRes != imgResId) {
			imageRes = imgResId;
			setImageResource(imageRes);
		}
		setVisibility(View.VISIBLE);
		startAnimation(getShowAnimation());
		// Every caller passes true, so a shown image becomes tappable again after hide turned
		// clicks off.
		setClickable(resetTimers);
	}

	/**
	 * Returns true when a wait image was shown or queued, and false when another image is already
	 * visible.
	 */
	final boolean showWait() {
		boolean showedAnimation;
		if (animating) {
			setAnimationEnd(new ImageUpdateTask(this));
			showedAnimation = true;
		} else {
			final int visibility = getVisibility();
			if (visibility == INVISIBLE) {
				final int index = new Random().nextInt(waitImages.length);
				setItoochMarginLeft(0);
				showImage(waitImages[index], true);
				pendingHide = true;
				showedAnimation = true;
			} else {
				showedAnimation = false;
			}
		}
		return showedAnimation;
	}

	/**
	 * Hides the wait image. In ALL mode the belt for the last stored score is then queued, because
	 * hide has just set animating.
	 */
	final void finishPendingHide() {
		if (pendingHide) {
			hide();
			if (mode == Mode.ALL) {
				showPoints(score, false);
			}
			pendingHide = false;
		}
	}

	private RotateAnimation getHideAnimation() {
		// rotates around a pivot point below the image
		hideAnimation = new RotateAnimation(0, -180, 0, (float) (1.4 * getDrawable()
				.getIntrinsicHeight()));
		hideAnimation.setFillBefore(true);
		hideAnimation.setDuration(500);
		return hideAnimation;
	}

	private RotateAnimation getShowAnimation() {
		// rotates around a pivot point below the image
		showAnimation = new RotateAnimation(-180, 0, 0, (float) (1.4 * getDrawable()
				.getIntrinsicHeight()));
		showAnimation.setFillBefore(true);
		showAnimation.setDuration(500);
		return showAnimation;
	}

	private TimerTask getShowWaitTask() {
		if (showWaitTask != null) {
			// Cancelling the previous task leaves only one pending wait task per reschedule.
			showWaitTask.cancel();
		}
		showWaitTask = new ImageSlideTimerTask(this);
		return showWaitTask;
	}

	private TimerTask createHideTask() {
		if (hideTask != null) {
			hideTask.cancel();
		}
		hideTask = new ImageRotateTimerTask(this);
		return hideTask;
	}

	private void applyPressFilter() {
		setColorFilter(getResources().getColor(R.color.calculator_grey),
				PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Expects hideAnimation to exist, which only hide() ensures. animating is cleared only
	 * in onAnimationEnd, so the listener is attached even with a null action.
	 */
	private void setAnimationEnd(Runnable animationEnd) {
		this.animationEndAction = animationEnd;
		hideAnimation.setAnimationListener(this);
	}

	private void setItoochMarginLeft(int leftMargin) {
		// Assumes the parent is a RelativeLayout; the cast fails otherwise.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin = leftMargin;
		setLayoutParams(params);
	}

	public void showScoreFeedback(final int score) {
		if (animating) {
			setAnimationEnd(new ImageIndexTask(this, score));
		} else {
			setItoochMarginLeft(0);
			// Scores 0 to 2 and 3 map to the wrong images, and 4 to 5 and 6 map to the win images.
			// Any other value is only logged, although the margin has already been reset.
			switch (score) {
			case 0:
			case 1:
			case 2:
				showImage(R.drawable.wrong1, true);
				break;
			case 3:
				showImage(R.drawable.wrong0, true);
				break;
			case 4:
			case 5:
				showImage(R.drawable.win1, true);
				break;
			case 6:
				showImage(R.drawable.win0, true);
				break;
			default:
				Logger.info(TAG, "Invalid score: " + score);
			}
		}
	}

	/**
	 * Show the player's belt with the given score
	 * 
	 * @param score
	 */
	public void showPoints(final int score, final boolean force) {
		// Stored before the animating check, so a later finishPendingHide uses the newest score.
		this.score = score;
		if (animating) {
			setAnimationEnd(new ImageIndexUpdateTask(this, score, force));
		} else if (force || this.featureFlag) {
			setItoochMarginLeft(beltMarginLeft);
			final int resId = BeltResources.getItoochBeltImageId(score);
			showImage(resId, true);
		}
	}

	/**
	 * Show random image either of a HAPPY or SAD ITOOCH based on the parameter
	 * 
	 * @param good
	 */
	public void showRandomCheer(boolean good) {
		if (animating) {
			setAnimationEnd(new ImageFlagTask(this, good));
		} else {
			setItoochMarginLeft(0);
			final Random random = new Random();
			final int resId;
			if (good) {
				final int index = random.nextInt(goodImages.length);
				resId = goodImages[index];
			} else {
				final int index = random.nextInt(wrongImages.length);
				resId = wrongImages[index];
			}
			showImage(resId, true);
		}
	}

	public boolean hide() {
		final boolean visible;
		if (getVisibility() == VISIBLE) {
			// The view is marked INVISIBLE before the rotation starts. Clicks are cut off, and any
			// queued action is cleared before animating is set.
			clearAnimation();
			setVisibility(INVISIBLE);
			startAnimation(getHideAnimation());
			setClickable(false);
			setAnimationEnd(null);
			animating = true;
			visible = true;
		} else {
			// With nothing visible there is no rotation to wait for, so clearing animating lets
			// the next show call draw at once.
			animating = false;
			visible = false;
		}
		return visible;
	}

	public void showLaurel() {
		if (animating) {
			setAnimationEnd(new ImageAdvanceTask(this));
		} else {
			setItoochMarginLeft(beltMarginLeft);
			showImage(R.drawable.itooch_laurel, true);
		}
	}

	public void resetTimers() {
		finishPendingHide();
		scheduleTimers();
	}

	public void scheduleTimers() {
		// The wait task fires after 40 s and the other after 50 s; purge then drops cancelled
		// tasks from the timer queue.
		timer.schedule(getShowWaitTask(), 40000);
		timer.schedule(createHideTask(), 50000);
		timer.purge();
	}

	public void cancelTimers() {
		if (showWaitTask != null) {
			showWaitTask.cancel();
		}
		if (hideTask != null) {
			hideTask.cancel();
		}
		timer.purge();
	}

	public void onAnimationEnd(Animation animation) {
		// Cleared before the action runs, so the action's show call takes the direct path instead
		// of queuing itself again.
		animating = false;
		if (animationEndAction != null) {
			animationEndAction.run();
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean ret;
		// While the view is not clickable, every touch is consumed without reaching super, so
		// neither a press tint nor a click happens.
		if (!isClickable()) {
			ret = true;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				applyPressFilter();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				clearColorFilter();
				break;
			}
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	/**
	 * Only Mode.ALL changes behaviour, in finishPendingHide; mode stays null until this is called.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}
}
