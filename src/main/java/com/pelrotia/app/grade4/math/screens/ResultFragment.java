package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.RatingActivity;
import com.pelrotia.app.grade4.math.ScorePopupActivity;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.BeltResources;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;
import com.pelrotia.app.grade4.math.util.power.CoinManager;
import com.pelrotia.app.grade4.math.util.questions.GradeScale;
import com.pelrotia.app.grade4.math.util.social.FacebookSharer;
import com.pelrotia.app.grade4.math.util.social.GooglePlusSharer;
import com.pelrotia.app.grade4.math.widget.AutoResizeTextView;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade4.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade4.math.widget.ItoochImageView;

import java.io.File;
import java.io.InputStream;

/**
 * Show the results of a test. If the test is passed, some points are show on a belt that will level up
 * at the end of the animation
 * 
 */
public class ResultFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = ResultFragment.class.getName();
	int pointsShown = 0;
	int level = 0;

	long totalTime = 0;
	long timeLeft = 0;
	int goodAnswers = 0;
	int strikeBonus = 0;
	int totalPoints = 0;
	Group theme = null;
	String accountId = null;
	/**
	 * Level achieved by a specific test
	 */
	int beltLevel;

	/*
	 * UI controls for the main screen
	 */

	TextView titleView;
	AutoResizeTextView pointsView;
	TextView levelView;
	TextView goodAnswerView;
	TextView goodAnswerPointsView;
	TextView timeBonusView;
	TextView timeBonusPointsView;

	TextView strikeBonusView;
	TextView strikeBonusPointView;
	TextView totalView;
	TextView totalPointView;
	ImageView separatorView;

	ItoochImageView beltBottom;
	TextView nextChapterView;

	TextView beltUnlockedView;
	TextView nextChapterHeader;
	TextView levelUpHeaderView;
	TextView percentUnlockedView;
	ImageView beltImage;
	ImageViewColorFilter nextButton;
	ButtonColorFilter restartTestButton;
	ButtonColorFilter restartChapterButton;
	ButtonColorFilter startChapterButton;
	ButtonColorFilter unlockAllButton;
	ButtonColorFilter homeButton;
	int timeBonus;
	int unlockedPercent;
	private long playerId;
	/**
	 * State of the animation, which advances sequentially with #advance method.
	 */
	int stage = 0;
	Group nextChapter = null;
	int step = 1;
	private final transient Handler handler = new Handler();
	private boolean unlockedAll = false;
	String shareImagePath;
	FacebookSharer facebookSharer;
	GooglePlusSharer googlePlusSharer;
	Progress result;

	private final BroadcastReceiver storeClosedReceiver = new GameResultReceiver(this);

	/**
	 * Factory method for this fragment class.
	 * 
	 * @param theme
	 *            Theme
	 * @param goodAnswers
	 *            Number of correct answers
	 * @param timeLeft
	 *            Time left when the test ended
	 * @param totalTime
	 *            Total time allowed to complete the test
	 */
	public static BaseFragment newInstance(Group theme, int goodAnswers, long timeLeft, long totalTime) {
		final ResultFragment fragment = new ResultFragment();
		fragment.theme = theme;
		fragment.goodAnswers = goodAnswers;
		fragment.timeLeft = timeLeft;
		fragment.totalTime = totalTime;
		return fragment;
	}

	/**
	 * Show end state screen if a chapter is completed
	 * 
	 * @param isLast
	 *            If the whole theme is completed
	 */
	private void showEndState(Boolean isLast) {
		hideAll();
		beltBottom.hide();
		if (beltUnlockedView != null) {
			beltUnlockedView.setVisibility(View.INVISIBLE);
		}
		final TextView titleEndView = (TextView) getView().findViewById(R.id.tvThemeTitle);
		titleEndView.setTypeface(FontUtils.getTypeface());
		String themeName;

		// isLast comes from unlockedPercent == 100 in advance, and the laurel marks a completed
		// theme.
		if (isLast) {
			Logger.warning(TAG, "Theme is completed");

			// Retrieve last theme lesson name
			final ContentItemDao itemDao = new ContentItemDao(getActivity());
			final Lesson lesson = itemDao.findByUniqueId(theme.getKey());

			themeName = getResources().getString(R.string.end_theme)
					+ System.getProperty("line.separator")
					+ lesson.getTitle();
			// Set the laurel icon
			beltBottom.showLaurel();
		} else {
			themeName = getResources().getString(R.string.end_chapter);
		}

		titleEndView.setText(themeName);
		homeButton.setVisibility(View.VISIBLE);

		titleEndView.setVisibility(View.VISIBLE);
	}

	/**
	 * Method to navigate to a specific page
	 * 
	 * @param lessonId
	 *            Unique id of the lesson to open
	 * @param testMode
	 *            If we are in test mode or training mode
	 */
	private void navigateTo(String lessonId, boolean testMode) {
		final LessonDao dao = new LessonDao(getActivity());
		getNavigationActivity().showFragmentAppear(ExerciseFragment.newInstance(dao.findByUniqueId(lessonId, theme.getKey()), testMode));
	}

	/**
	 * Convert the results to points, store them and configure the UI.
	 * 
	 * <p>
	 * NOTE: this method runs on the UI thread, therefore it should not take too long to run. If the current
	 * implementation slows down the UI (i.e. too many DAO operations), consider executing it asynchronously.
	 * </p>
	 */
	private void showResults() {

		final int pts = GradeScale.gradeThreshold(goodAnswers);

		// The bonus grows with the time left, up to pts * 2: multiplied before it is divided, so
		// 348000 of 360000 ms left on a grade of 20 gives 38. A totalTime of zero throws
		// ArithmeticException.
		timeBonus = (int) (pts * 2 * timeLeft / totalTime);
		final int goodAnsPoints = goodAnswers * 10;
		// persist a user note according to the points
		final UserNoteDao ds = new UserNoteDao(getActivity());
		// the query example contains lesson category key and player id
		final Attempt example = new Attempt();
		final String chapterNumber = theme.getCategoryKey();
		example.setName(chapterNumber);
		// The lookup matches on name holding the category key and duration holding the player id.
		// The new note below must store the same two values, or the next lookup will miss it.
		example.setDuration(playerId);
		// get the user note for the current chapter
		Attempt userNote = ds.getByExample(example);
		// no previous result exists for this chapter
		boolean isNew = false;
		// A first attempt is created with score 0, so the comparison below always passes for it
		// and it is inserted rather than updated.
		if (userNote == null) {
			isNew = true;
			userNote = new Attempt();
			userNote.setLabel(theme.getKey());
			// save chapter number in the name field
			userNote.setName(theme.getCategoryKey());
			// set initial score to zero
			userNote.setScore(0);
			// save player id as well
			userNote.setDuration(playerId);
		}

		// strike bonus for a perfect test
		if (goodAnswers == 6 && userNote.getScore() != 20) {
			// Granted for six correct answers unless the stored score is already 20.
			// animateResults reveals the strike row only when this value is non-zero.
			strikeBonus = 100;
		}

		totalPoints = timeBonus + goodAnsPoints + strikeBonus;

		// Levelling up needs a passing grade and a stored score below 13. Once the saved note
		// reaches 13, further passes give no new level or coin.
		if (GradeScale.isPassingGrade(goodAnswers) && userNote.getScore() < 13) {
			// level up for successful tests
			beltLevel = level + 1;
			result.setLevel(beltLevel);
			CoinManager.addCoin(getActivity());
		} else {
			beltLevel = -1;
		}

		// save new grade if is better than previous
		if (userNote.getScore() <= pts) {
			// Because the test is <=, an equal grade is written again as well.
			userNote.setScore(pts);
			if (isNew) {
				ds.insert(userNote);
			} else {
				// An existing note has its label and name refreshed from the current theme before
				// the update.
				userNote.setLabel(theme.getKey());
				// save chapter number in the name field
				userNote.setName(theme.getCategoryKey());
				ds.update(userNote);
			}
		}

		if (GradeScale.isGoodGrade(userNote.getScore())
				|| GradeScale.isPassingGrade(goodAnswers)) {
			// look for the next chapter when the grade is good or the test is passed
			nextChapter = CampaignSource.create(getActivity()).findNext(theme);
			if (nextChapter != null) {

				String nextChapterName = nextChapter.getName();
				nextChapterView = (TextView) getView().findViewById(R.id.textViewNextChapter);
				nextChapterView.setText(nextChapterName);
			}
		}

		final UserProgressDao smdb = new UserProgressDao(getActivity());
		result.setElapsed(playerId);
		// The saved score is the score loaded in onCreate plus this test's total. animateResults
		// later raises pointsShown one by one to the same sum. For example, with 250 stored and
		// 160 earned, 410 is saved and the counter runs from 251 to 410.
		result.setScore(pointsShown + totalPoints);
		smdb.update(result);
		pointsView = (AutoResizeTextView) getView().findViewById(R.id.textViewNbPoints);

		if (!DisplayUtils.isTablet()) {
			final String pointsText = NetworkUtils.formatPoints(pointsShown)
					+ System.getProperty("line.separator")
					+ getResources().getString(R.string.points_caps);

			pointsView = (AutoResizeTextView) getView().findViewById(R.id.textViewNbPoints);
			pointsView.setText(pointsText);
			levelView = (TextView) getView().findViewById(R.id.textViewLevel);
			final String levelText = getResources().getString(R.string.level).toUpperCase(FeatureFlags.getLocale())
					+ System.getProperty("line.separator")
					+ level;

			levelView.setText(levelText);

			beltImage = (ImageView) getView().findViewById(R.id.imageViewbelt);
			// add texture for main screen

			if (level != 1) {
				// Set background resource

				final int backgroundResourceId = BeltResources.getBeltImageId(level);

				beltImage.setImageResource(backgroundResourceId);
			}
		}

		goodAnswerView = (TextView) getView().findViewById(R.id.textViewGoodAnswser);

		final String resultFTxt = getResources().getQuantityString(R.plurals.good_answer,
				goodAnswers,
				goodAnswers);
		goodAnswerView.setText(resultFTxt);

		goodAnswerPointsView = (TextView) getView().findViewById(R.id.textViewGoodAnswerPoints);
		goodAnswerPointsView.setText(Integer.toString(goodAnsPoints));

		timeBonusView = (TextView) getView().findViewById(R.id.textViewTimeBonus);

		timeBonusPointsView = (TextView) getView().findViewById(R.id.textViewTimeBonusPoints);
		timeBonusPointsView.setText(Integer.toString(timeBonus));

		strikeBonusView = (TextView) getView().findViewById(R.id.textViewStrikeBonus);

		strikeBonusPointView = (TextView) getView().findViewById(R.id.textViewStrikeBonusPoint);
		if (strikeBonus != 0) {

			strikeBonusPointView.setText(Integer.toString(strikeBonus));
		}

		totalView = (TextView) getView().findViewById(R.id.textViewTotal);

		totalPointView = (TextView) getView().findViewById(R.id.textViewTotalPoint);
		totalPointView.setText(Integer.toString(totalPoints));

		levelUpHeaderView = (TextView) getView().findViewById(R.id.textViewLevelUpHeader);
		// Retrieve text of the level up

		final String levelUpHeader = getResources().getString(R.string.level).toUpperCase(FeatureFlags.getLocale()) + " " + beltLevel
				+ " " + getResources().getString(R.string.unlocked).toUpperCase(FeatureFlags.getLocale());
		levelUpHeaderView.setText(levelUpHeader);

		if (BeltResources.isBeltLevelBoundary(beltLevel)) {
			// display belt unlocked header
			final String beltName = BeltResources.getUpperUnlockedBeltText(beltLevel, getActivity());
			// beltUnlockedView is looked up only at a belt boundary and stays null otherwise. That
			// is why hideAll, showEndState, onResume and the small-screen sizing check it for
			// null.
			beltUnlockedView = (TextView) getView().findViewById(R.id.textBeltUnlocked);

			beltUnlockedView.setText(beltName);
		}

		unlockedPercent = ContentHelper.getPassPercentage(getActivity(), theme.getKey());

		percentUnlockedView = (TextView) getView().findViewById(R.id.textPercentUnlocked);

		final String percentText = unlockedPercent + "% " + getResources().getString(R.string.percentUnlocked);
		percentUnlockedView.setText(percentText);

		// When this is set, exitResult goes home instead of back to the chapter.
		if (unlockedPercent == 100) {
			unlockedAll = true;
		}

		nextChapterHeader = (TextView) getView().findViewById(R.id.textViewNextChapterHeader);

		String headerChapterText = "";

		if (nextChapter != null) {
			headerChapterText = getResources().getString(R.string.next_chapter);
		}

		nextChapterHeader.setText(headerChapterText);

		/*
		 * Hide all texts to show sequentially after the animation
		 */

		goodAnswerView.setVisibility(View.INVISIBLE);
		goodAnswerPointsView.setVisibility(View.INVISIBLE);
		timeBonusView.setVisibility(View.INVISIBLE);
		timeBonusPointsView.setVisibility(View.INVISIBLE);
		strikeBonusView.setVisibility(View.INVISIBLE);
		strikeBonusPointView.setVisibility(View.INVISIBLE);
		totalView.setVisibility(View.INVISIBLE);
		totalPointView.setVisibility(View.INVISIBLE);

		final Point screenSize = DisplayUtils.getDisplaySize(getActivity());
		// setTextSize(float) takes sp units.
		if (screenSize.x <= 480) {
			goodAnswerView.setTextSize(30f);
			goodAnswerPointsView.setTextSize(30f);
			timeBonusView.setTextSize(30f);
			timeBonusPointsView.setTextSize(30f);
			strikeBonusView.setTextSize(30f);
			strikeBonusPointView.setTextSize(30f);
			totalView.setTextSize(30f);
			totalPointView.setTextSize(30f);

			if (nextChapterView != null) {
				nextChapterView.setTextSize(30f);
			}
			if (levelUpHeaderView != null) {
				levelUpHeaderView.setTextSize(30f);
			}
			if (beltUnlockedView != null)
				beltUnlockedView.setTextSize(30f);
			if (percentUnlockedView != null)
				percentUnlockedView.setTextSize(30f);
		}

	}

	/**
	 * Advance to the next step in the animation. This means incrementing the stage id and calling the animation
	 * method.
	 */
	final void advance() {
		// stop pending callbacks
		handler.removeCallbacksAndMessages(null);

		// decide which animation to run next based on stage id
		switch (stage) {
		// if the student passed the test, level up the belt
		case 0:

			// level up is only shown if the test is passed and a new level was reached
			if (goodAnswers > 3 && beltLevel != -1) {
				stage++;
				animateLevelUp();
			} else if (beltLevel == -1) {
				// else show the results screen
				stage++;
				// Moving straight to stage 1 runs the next-chapter or end-state step in the same
				// call. launchIfEligible still runs once, after the nested call returns, because
				// the nested call takes case 1.
				advance();
			}
			RatingActivity.launchIfEligible(getActivity());
			break;

		// if chapter still has uncompleted lessons and a next chapter exists
		case 1:
			if (unlockedPercent != 100 && nextChapter != null) {
				animateNextChapter();
			} else {
				// show the end state if the chapter is completed or there is no next chapter
				showEndState(unlockedPercent == 100);
			}
			break;

		default:
			// otherwise, exit screen
			exitResult();
			break;
		}
	}

	/**
	 * Animate the revelation of the points gained by the user, showing them all sequentially and finally
	 * unlocking the buttons.
	 */
	private void animateResults() {
		beltBottom.showPoints(level, false);
		// delay before showing the first value
		long delay = 1200;

		// sequentially show all point values in the debrief
		handler.postDelayed(new RevealTask(goodAnswerView), delay);
		delay += 50;
		// animate good answer points
		handler.postDelayed(new RevealTask(goodAnswerPointsView), delay);
		delay += 1200;
		// animate time bonus
		handler.postDelayed(new RevealTask(timeBonusView), delay);
		delay += 50;
		// animate time bonus points
		handler.postDelayed(new RevealTask(timeBonusPointsView), delay);

		// goodAnswers == 6 repeats the strike bonus condition from showResults.
		if (goodAnswers == 6 && strikeBonus != 0) {
			// show strike bonus and points if any
			delay += 1200;
			handler.postDelayed(new RevealTask(strikeBonusView), delay);
			delay += 50;
			handler.postDelayed(new RevealTask(strikeBonusPointView), delay);
		}
		delay += 1200;
		// animate TOTAL text UI
		handler.postDelayed(new RevealTask(totalView), delay);
		delay += 50;
		// animate TOTAL points UI
		handler.postDelayed(new RevealTask(totalPointView), delay);
		delay += 1200;

		if (!DisplayUtils.isTablet()) {
			// animate total points earned using a custom RevealTask which increments by 1 for each
			// moment between successive visualizations (animation of sequential points increase)
			for (int i = 0; i < totalPoints; ++i) {

				// pointsShown is raised while the tasks are only being posted, so it reaches its
				// final value at once. Each task carries its own prebuilt text. Only the first
				// task plays the strike sound. When totalPoints is 0, no task is posted.
				pointsShown++;

				final String pointsText = NetworkUtils.formatPoints(pointsShown)
						+ System.getProperty("line.separator")
						+ getResources().getString(R.string.points_caps);

				handler.postDelayed(new RevealTask(pointsText, pointsView, i == 0), delay);
				delay += 10;
			}
		}
		// refresh the UI after the animation completes
		delay += 500;
		handler.postDelayed(new RefreshRunnable(this), delay);

		// Fewer than 4 correct answers counts as a failure here. The total row moves up under the
		// time bonus row, and Next is hidden so that only the restart buttons are offered.
		if (goodAnswers < 4) {
			delay += 700;
			final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) totalView.getLayoutParams();
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.textViewTimeBonus);
			param.addRule(RelativeLayout.BELOW, R.id.textViewTimeBonus);

			final RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) totalPointView.getLayoutParams();
			param1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.textViewTimeBonusPoints);

			// student fails, give him a chance to retry
			handler.postDelayed(new RevealTask(restartTestButton), delay);
			handler.postDelayed(new RevealTask(restartChapterButton), delay);
			nextButton.setVisibility(View.INVISIBLE);
			
			separatorView.setImageResource(R.drawable.results_vertical_separator_small);
			separatorView.setVisibility(View.VISIBLE);

		} else {
			// student succeeds, continue the animation
			delay += 2000;
			handler.postDelayed(new ResumeRunnable(this), delay);
		}

	}

	/**
	 * Show "level up" animation and related run requests
	 */
	private void animateLevelUp() {
		// hide all elements of activity
		hideAll();
		beltBottom.hide();
		beltBottom.showPoints(level, true);

		long delay = 1200;
		// animate header level up
		handler.postDelayed(new RevealTask(levelUpHeaderView), delay);
		// LevelTextUpdater is posted with the same delay as the header reveal.
		handler.postDelayed(new LevelTextUpdater(this), delay);
		// check if this level belongs to one of the belt unlocked after each chapter
		// if so, display bold header
		if (BeltResources.isBeltLevelBoundary(beltLevel)) {
			final boolean isTablet = DisplayUtils.isTablet();
			delay += 1200;
			handler.postDelayed(new RevealTask(beltUnlockedView), delay);

			delay += 200;

			if (!isTablet) {
				// animate icon level up
				handler.postDelayed(new LevelImageUpdater(this), delay);
			}
			// The score popup is launched only when the rating screen cannot be shown.
			if (!RatingActivity.canShowRating(getActivity())) {
				// show the score popup
				ScorePopupActivity.launch(getActivity());
			}
			setupShare();

		} else {
			// no belt unlocked, display header percent update
			final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) percentUnlockedView.getLayoutParams();
			// Without a belt row, the percent line sits directly under the level-up header.
			param.addRule(RelativeLayout.BELOW, R.id.textViewLevelUpHeader);
		}
		// step used to show percent of chapters used
		delay += 1200;
		handler.postDelayed(new RevealTask(percentUnlockedView), delay);
		// RestartRunnable fires 3000 ms after the percent line appears.
		handler.postDelayed(new RestartRunnable(this), delay + 3000);

	}

	/**
	 * Animation sequence for the next chapter
	 */
	private void animateNextChapter() {
		hideAll();

		// This local step shadows the step field.
		long step = 1200;
		if (nextChapter != null) {
			// animate next chapter header and text
			handler.postDelayed(new RevealTask(nextChapterHeader), step);
			step += 1200;
			handler.postDelayed(new RevealTask(nextChapterView), step);
			// check if next chapter exists and is available
			if (CampaignSource.create(getActivity()).isAvailable(nextChapter)) {
				step += 1200;
				// animate start chapter button
				handler.postDelayed(new RevealTask(startChapterButton), step);

			}
			// check access and whether the theme is still locked
			if (AccessChecker.hasAccess(getActivity())
					&& !ContentHelper.isUnlocked(getActivity(), theme.getKey())) {
				step += 1200;
				// show unlock all button and text
				final int unlockAllText = FeatureFlags.isFullVersion() ?
						R.string.full_version :
						R.string.unlock_all_chapters;

				unlockAllButton.setText(unlockAllText);

				if (!FeatureFlags.isFullVersion()) {
					// getTextSize returns pixels, so the shrunk size is set back with
					// COMPLEX_UNIT_PX. For example, 40 px becomes 32 px.
					float textSize = unlockAllButton.getTextSize();
					textSize *= 0.8;
					unlockAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				}
				handler.postDelayed(new RevealTask(unlockAllButton), step);
			}
		}
	}

	/**
	 * Hides all UI elements of the activity.
	 */
	private void hideAll() {
		// Every view used here must still be bound, because releaseViews sets the fields to null.
		// beltUnlockedView is checked since it may never have been found.
		separatorView.setVisibility(View.INVISIBLE);
		goodAnswerView.setVisibility(View.INVISIBLE);
		goodAnswerPointsView.setVisibility(View.INVISIBLE);
		timeBonusView.setVisibility(View.INVISIBLE);
		timeBonusPointsView.setVisibility(View.INVISIBLE);
		strikeBonusView.setVisibility(View.INVISIBLE);
		strikeBonusPointView.setVisibility(View.INVISIBLE);
		totalView.setVisibility(View.INVISIBLE);
		totalPointView.setVisibility(View.INVISIBLE);
		restartTestButton.setVisibility(View.INVISIBLE);
		restartChapterButton.setVisibility(View.INVISIBLE);
		// GONE, unlike INVISIBLE, also frees the Next button's space in the layout.
		nextButton.setVisibility(View.GONE);
		levelUpHeaderView.setVisibility(View.INVISIBLE);
		if (beltUnlockedView != null) {
			beltUnlockedView.setVisibility(View.INVISIBLE);
		}
		percentUnlockedView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Set up the share menu UI.
	 */
	private void setupShare() {
		if (FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.SHARE_ENABLED)
				&& Preferences.getInstance(getActivity()).isSocialNetworkEnabled()) {
			final View menuShare = getView().findViewById(R.id.share);
			menuShare.setVisibility(View.VISIBLE);
			menuShare.setOnClickListener(new MenuClickListener(this));

			final View shareFacebook = getView().findViewById(R.id.shareFacebook);
			final View shareTwitter = getView().findViewById(R.id.shareTwitter);
			final View shareGoogle = getView().findViewById(R.id.shareGoogle);

			final String beltName = getString(BeltResources.getBeltStringId(beltLevel)).toLowerCase(FeatureFlags
					.getLocale());

			final String shareText = getString(R.string.share_score_end_test, totalPointView.getText(),
					theme.getName(),
					beltName);

			// save the belt image to a file so it can be shared
			try {
				final InputStream shareBelt = BeltResources.openBeltImage(getActivity(), beltLevel);
				final Drawable shareBmp = Drawable.createFromStream(shareBelt, null);
				// releaseViews deletes this file. If opening or saving fails, the path stays null
				// and nothing is deleted.
				shareImagePath =
						ImageUtils.saveDrawable(getActivity().getBaseContext(), shareBmp, beltName);
				shareBelt.close();
			} catch (Exception e) {
				Logger.error(TAG, "Error while getting belt image", e);
			}

			shareFacebook.setOnClickListener(new FacebookShareClickListener(this, shareText));
			shareTwitter.setOnClickListener(new ShareScoreClickListener(this, beltName));
			shareGoogle.setOnClickListener(new ShareLinkClickListener(this, shareText));

			// buttons stay disabled until the share menu is opened
			shareFacebook.setClickable(false);
			shareTwitter.setClickable(false);
			shareGoogle.setClickable(false);
		}
	}

	/**
	 * Animate share menu.
	 */
	final void toggleShareMenu() {

		final View shareFacebook = getView().findViewById(R.id.shareFacebook);
		final View shareTwitter = getView().findViewById(R.id.shareTwitter);
		final View shareGoogle = getView().findViewById(R.id.shareGoogle);

		// Alpha serves as the open/closed state. An alpha of 0 means hidden, so this call shows
		// the menu; any other value hides it.
		final boolean show = shareFacebook.getAlpha() == 0;
		final int visibility = show ? 1 : 0;
		if (DisplayUtils.isTablet()) {
			// On tablets the buttons fan out in an arc. The staggered start delays show them left
			// to right and hide them in reverse.
			shareFacebook.animate().setDuration(150).setStartDelay(show ? 0 : 100)
					.translationX(show ? -shareFacebook.getMeasuredWidth() : 0)
					.alpha(visibility);
			shareTwitter.animate().setDuration(150).setStartDelay(50)
					.translationY(show ? -shareTwitter.getMeasuredHeight() : 0)
					.translationX(show ? shareTwitter.getMeasuredHeight() * 0.5f : 0).alpha(visibility);
			shareGoogle.animate().setDuration(150).setStartDelay(show ? 100 : 0)
					.translationX(show ? shareGoogle.getMeasuredWidth() : 0)
					.translationY(show ? -shareGoogle.getMeasuredWidth() : 0).alpha(visibility);
		} else {
			beltBottom.hide();
			// On phones the buttons slide left into a row at 4.75, 3 and 1.25 button widths.
			shareFacebook.animate().setDuration(150).setStartDelay(show ? 0 : 100)
					.translationX(show ? -shareFacebook.getMeasuredWidth() * 4.75f : 0)
					.alpha(visibility);
			shareTwitter.animate().setDuration(150).setStartDelay(show ? 0 : 100)
					.translationX(show ? -shareTwitter.getMeasuredWidth() * 3 : 0)
					.alpha(visibility);
			shareGoogle.animate().setDuration(150).setStartDelay(show ? 0 : 100)
					.translationX(show ? -shareGoogle.getMeasuredWidth() * 1.25f : 0)
					.alpha(visibility);
		}
		// enable touch events only when the buttons are visible
		shareFacebook.setClickable(show);
		shareTwitter.setClickable(show);
		shareGoogle.setClickable(show);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Event handling
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onViewClicked(View vw) {
		super.onViewClicked(vw);
		if (vw.getId() == R.id.imageButtonBack) {

			onUpdate();

		} else if (vw.getId() == R.id.imageButtonNext) {

			advance();

		} else if (vw.getId() == R.id.imageViewUnlockAllChapter) {

			openStore();

		} else if (vw.getId() == R.id.imageViewStartChapter) {

			// navigate to the next category = chapter
			navigateTo(nextChapter.getCategoryKey(), false);

		} else if (vw.getId() == R.id.imageViewRestartTest) {

			// Restart test reopens the same category in test mode; restart chapter, below, opens
			// it in training mode.
			navigateTo(theme.getCategoryKey(), true);

		} else if (vw.getId() == R.id.imageViewRestartChapter) {

			navigateTo(theme.getCategoryKey(), false);

		}
	}

	/**
	 * Return to the previous activity.
	 */
	public void exitResult() {
		// releaseViews cancels pending callbacks before the screen navigates away.
		releaseViews();
		if (unlockedAll) {
			getNavigationActivity().showHome();
		} else {
			getNavigationActivity().showPage(theme.getKey());
		}
	}

	/**
	 * Free image controls before closing the activity to help the garbage collector.
	 */
	public void releaseViews() {
		// stop callbacks: when the activity closes, every pending callback should be stopped
		handler.removeCallbacksAndMessages(null);
		// releaseViews also runs from onDestroyView, so it can run twice. shareImagePath is not
		// cleared, so the second delete finds no file and returns false.
		if (shareImagePath != null) {
			// delete temporary image shared from storage
			new File(shareImagePath).delete();
		}
		// clean views
		titleView = null;
		pointsView = null;
		levelView = null;
		goodAnswerView = null;
		goodAnswerPointsView = null;
		timeBonusView = null;
		timeBonusPointsView = null;
		strikeBonusView = null;
		strikeBonusPointView = null;
		totalView = null;
		totalPointView = null;

		nextChapterView = null;
		levelUpHeaderView = null;
		beltUnlockedView = null;
		percentUnlockedView = null;
		startChapterButton = null;
		unlockAllButton = null;
		nextButton = null;
		beltImage = null;
		restartTestButton = null;
		restartChapterButton = null;
		nextChapterHeader = null;
		separatorView = null;
	}

	/**
	 * Hide the "unlock" button if the current chapters becomes unlocked, i.e. from the store after a purchase.
	 */
	public void hideUnlockButton() {
		// Swaps the unlock button for the start button only when the unlock button is on screen
		// and the theme has since been unlocked.
		if (unlockAllButton.getVisibility() == View.VISIBLE
				&& ContentHelper.isUnlocked(getActivity(), theme.getKey())) {
			unlockAllButton.setVisibility(View.GONE);
			startChapterButton.setVisibility(View.VISIBLE);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onUpdate() {

		if (BannerAds.shouldShowAds(getActivity())) {
			BannerAds.showInterstitial(getActivity());
		}
		exitResult();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookSharer != null) {
			facebookSharer.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// newInstance sets theme as a plain field, not through the arguments bundle. An instance
		// recreated by the framework therefore has a null theme and skips this setup.
		if (theme != null) {
			setHelpTopic(getString(R.string.result_activity));
			final Preferences prefs = Preferences.getInstance(getActivity());
			playerId = prefs.getLong("player_id");
			accountId = prefs.getSelectedUid();
			// find user progress
			final Progress imageProgress = new UserProgressDao(getActivity()).findOrCreateProgress(playerId, accountId);
			// assign progress
			result = imageProgress;
			// The counter starts from the stored score, so the animated total lands on the value
			// written in showResults.
			pointsShown = imageProgress.getScore();
			level = imageProgress.getLevel();

			facebookSharer = new FacebookSharer(getActivity());
			facebookSharer.onCreate(icicle);

			googlePlusSharer = new GooglePlusSharer(getActivity());

			// Registered only when theme is set, while onDestroy always unregisters.
			BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.STORE_CLOSED, storeClosedReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_result, container, false);
	}

	@Override
	public void onDestroy() {
		if (facebookSharer != null) {
			facebookSharer.destroy();
		}
		BroadcastHelper.unregister(getActivity(), storeClosedReceiver);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		releaseViews();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (facebookSharer != null) {
			facebookSharer.pause();
		}
	}

	@Override
	public void onResume() {
		if (theme == null) {
			super.onResume();
			return;
		}
		facebookSharer.resume();
		googlePlusSharer.connect();
		if (nextChapterView != null) {
			nextChapterView.setTypeface(FontUtils.getTypeface());
		}
		titleView.setTypeface(FontUtils.getTypeface());
		if (pointsView != null) {
			pointsView.setTypeface(FontUtils.getTypeface());
		}
		if (levelView != null) {
			levelView.setTypeface(FontUtils.getTypeface());
		}
		goodAnswerView.setTypeface(FontUtils.getTypeface());
		goodAnswerPointsView.setTypeface(FontUtils.getTypeface());
		timeBonusView.setTypeface(FontUtils.getTypeface());
		timeBonusPointsView.setTypeface(FontUtils.getTypeface());
		if (strikeBonusView != null) {
			strikeBonusView.setTypeface(FontUtils.getTypeface());
		}
		if (strikeBonusPointView != null) {
			strikeBonusPointView.setTypeface(FontUtils.getTypeface());
		}
		totalView.setTypeface(FontUtils.getTypeface());
		totalPointView.setTypeface(FontUtils.getTypeface());
		levelUpHeaderView.setTypeface(FontUtils.getTypeface());
		if (beltUnlockedView != null) {
			beltUnlockedView.setTypeface(FontUtils.getTypeface());
		}
		percentUnlockedView.setTypeface(FontUtils.getTypeface());
		nextChapterHeader.setTypeface(FontUtils.getTypeface());

		// Typefaces are applied before super.onResume. The views were bound in onViewCreated,
		// which runs earlier.
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (facebookSharer != null) {
			facebookSharer.saveState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (facebookSharer != null) {
			facebookSharer.stop();
		}
		if (googlePlusSharer != null) {
			googlePlusSharer.disconnect();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (theme != null) {

			// showResults runs before the buttons, separator and beltBottom are looked up, since
			// it touches none of them. animateResults uses all of them, so it must stay after the
			// lookups.
			showResults();
			titleView = (TextView) getView().findViewById(R.id.textViewResultTitle);
			((ImageView) getView().findViewById(R.id.imageButtonBack)).setOnClickListener(this);
			nextButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonNext);
			nextButton.setOnClickListener(this);

			startChapterButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewStartChapter);

			startChapterButton.setOnClickListener(this);

			unlockAllButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewUnlockAllChapter);
			unlockAllButton.setOnClickListener(this);

			restartTestButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewRestartTest);
			restartTestButton.setOnClickListener(this);

			restartChapterButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewRestartChapter);
			restartChapterButton.setOnClickListener(this);

			separatorView = (ImageView) getView().findViewById(R.id.imageViewHorizontalSep);

			beltBottom = (ItoochImageView) getView().findViewById(R.id.imageViewBeltBottom);

			homeButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewBackToHome);
			homeButton.setOnClickListener(new ActionClickListener(this));

			animateResults();
		}
	}

	/**
	 * A runnable that, to animate visualization, sets the visibility of a {@link View} to visible.
	 */
	private class RevealTask implements Runnable {
		private String text = null;
		private boolean strike = false;
		private final View view;

		/**
		 * Constructor: saves the view to reveal.
		 * 
		 * @param viewToReveal
		 *            View
		 */
		public RevealTask(View viewToReveal) {
			view = viewToReveal;
		}

		/**
		 * Constructor: saves the view to reveal and a text to display.
		 * 
		 * @param text
		 *            Text to display
		 * @param viewToReveal
		 *            View
		 */
		public RevealTask(String text, TextView viewToReveal) {
			this(viewToReveal);
			this.text = text;

		}

		/**
		 * Constructor: stores the points text and whether the strike sound should play.
		 * 
		 * @param text
		 *            Text of the points earned
		 * @param viewToReveal
		 *            View
		 * @param isStarStrike
		 *            Whether to play the strike sound
		 */
		public RevealTask(String text, TextView viewToReveal, boolean isStarStrike) {
			this(text, viewToReveal);
			strike = isStarStrike;
		}

		@Override
		public void run() {
			view.setVisibility(View.VISIBLE);

			// Sound is chosen by view id. Label views play the points sound. The counter plays the
			// strike sound only on its first step and sets its text. On tablets, where no counter
			// is animated, the strike sound plays when the total is revealed.
			if ((view.getId() == R.id.textViewGoodAnswser) || (view.getId() == R.id.textViewTimeBonus)
					|| (view.getId() == R.id.textViewStrikeBonus)) {
				SoundPlayer.playSound(getActivity(), R.raw.points);
			} else if (view.getId() == R.id.textViewNbPoints) {
				if (strike) {
					SoundPlayer.playSound(getActivity(), R.raw.strike);
				}
				((TextView) view).setText(text);
			} else if (view.getId() == R.id.textViewLevelUpHeader) {
				SoundPlayer.playSound(getActivity(), R.raw.level_up);
			} else if (view.getId() == R.id.textBeltUnlocked) {
				SoundPlayer.playSound(getActivity(), R.raw.achievement);
			} else if (view.getId() == R.id.textViewTotalPoint) {

				if (DisplayUtils.isTablet()) {
					SoundPlayer.playSound(getActivity(), R.raw.strike);
				}
			}
		}
	}
}
