/*
 * Builds one lesson tile by inflating theme_cell into itself. It fills an unlocked count and a
 * star count from the player's attempts, picks a medal from a pass percentage, and shows a brand
 * label when the active campaign's description matches the lesson's image URL. The constructor is
 * private, so instances come from create, and all of this is filled once during construction. A
 * tap goes through ThemeCellClickListener to onCellClick, which opens the chapter list in the
 * hosting NavigationActivity.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.screens.ChapterListFragment;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ThemeCellView extends RelativeLayout {

	private static final String TAG = ThemeCellView.class.getName();

	/**
	 * Active campaign from QuizDao, read once at construction; null hides the brand label.
	 */
	private final Campaign profile;

	private BrandedTextView quizBrand;

	private final Lesson theme;

	private ThemeCellView(Context context, Lesson theme) {
		super(context);
		// Both fields are set before inflate and populate, which read them.
		this.theme = theme;
		this.profile = new QuizDao(this.getContext()).getActive();
		inflate(getContext(), R.layout.theme_cell, this);
		populate();
	}

	/**
	 * Maps a percentage to a medal by upper bounds. 72 lands on medal_65, 50 and 64 both give
	 * medal_50, anything 100 or above gives medal_100, and a negative value falls into medal_10.
	 */
	private int medalDrawable(int correctPercent) {
		int medalIcon = R.drawable.theme_medal_50;
		if (correctPercent == 0)
			medalIcon = R.drawable.theme_medal_0;
		else if (correctPercent <= 10)
			medalIcon = R.drawable.theme_medal_10;
		else if (correctPercent <= 25)
			medalIcon = R.drawable.theme_medal_25;
		else if (correctPercent <= 35)
			medalIcon = R.drawable.theme_medal_35;
		else if (correctPercent <= 50)
			medalIcon = R.drawable.theme_medal_50;
		else if (correctPercent < 65)
			medalIcon = R.drawable.theme_medal_50;
		else if (correctPercent < 75)
			medalIcon = R.drawable.theme_medal_65;
		else if (correctPercent < 90)
			medalIcon = R.drawable.theme_medal_75;
		else if (correctPercent < 100)
			medalIcon = R.drawable.theme_medal_90;
		else
			medalIcon = R.drawable.theme_medal_100;
		return medalIcon;
	}

	public static ThemeCellView create(Context context, Lesson theme) {
		ThemeCellView cell = new ThemeCellView(context, theme);
		return cell;
	}

	private void populate() {
		final Preferences p = Preferences.getInstance(getContext());
		((TextView) findViewById(R.id.themeTitle)).setText(theme.getTitle());
		// The denominator is the number of items LessonDao lists for this theme.
		int chaptersCount = new LessonDao(getContext())
				.listByUnit(theme).size();
		// Attempts are read for the player id stored in preferences under player_id.
		List<Attempt> userTopicAttempts = new UserNoteDao(
				this.getContext()).listByThemeAndUser(
				p.getLong("player_id"), theme);
		int correctPercent = 0, chaptersUnlocked = 0, starCount = 0;
		if (userTopicAttempts != null && !userTopicAttempts.isEmpty()) {
			// Scores above 10 count as unlocked and exactly 20 as a star, so a 20 counts toward
			// both. Scores 5, 15 and 20 give 2 unlocked and 1 star.
			for (Attempt att : userTopicAttempts) {
				if (att.getScore() > 10) {
					chaptersUnlocked++;
				}
				if (att.getScore() == 20) {
					starCount++;
				}
			}
		}
		((TextView) findViewById(R.id.chaptersCount)).setText(String.valueOf(chaptersUnlocked) + "/" + String.valueOf(chaptersCount));
		((TextView) findViewById(R.id.textViewStarCount)).setText(Integer.toString(starCount));
		
		// The pass percentage comes from ContentHelper, keyed by the theme's video URL, not from
		// the attempts counted above.
		correctPercent = ContentHelper.getPassPercentage(
				this.getContext(), theme.getVideoUrl());

		int medalIcon = medalDrawable(correctPercent);

		((ImageView) findViewById(R.id.imageButtonTheme))
				.setImageResource(medalIcon);
		setCustomFont(this);
		attachClickListener();
		// This assigns quizBrand, which onCellClick reads, so it must stay part of construction.
		updateQuizBrand();
	}

	void onCellClick(View v) {
		// Plays the click sound, then casts the context to NavigationActivity, so the tile must be
		// hosted by that activity. A campaign event is sent only while the brand label is showing.
		SoundPlayer.playSound(this.getContext(), R.raw.click);
		((NavigationActivity) this.getContext())
				.showFragmentEnter(ChapterListFragment.newInstance(theme));
		if (quizBrand.getVisibility() == View.VISIBLE)
			AnalyticsHelper.sendCampaignEvent(getContext(), profile,
					"Special quiz");
	}

	private void attachClickListener() {
		setOnClickListener(new ThemeCellClickListener(this));
	}

	private void updateQuizBrand() {
		boolean onGoingQuiz = profile != null && theme.getImageUrl().equals(profile.getDescription());
		quizBrand = (BrandedTextView) findViewById(R.id.quizBrand);
		quizBrand.setVisibility(onGoingQuiz ? View.VISIBLE : View.GONE);
		// Only a visible label gets text, through BrandedTextView so skin wording applies.
		if (onGoingQuiz)
			quizBrand.setTextResId(R.string.quiz_inedit);
	}

	/**
	 * Applies FontUtils to the title, count and star text only.
	 */
	private void setCustomFont(View view) {
		ArrayList<View> viewsToFont = new ArrayList<View>();
		
		viewsToFont.add(view.findViewById(R.id.themeTitle));
		viewsToFont.add(view.findViewById(R.id.chaptersCount));
		viewsToFont.add(view.findViewById(R.id.textViewStarCount));
		
		FontUtils fontUtil = new FontUtils(viewsToFont);
		fontUtil.apply();
	}
}
