/*
 * Score popup that loads the current player's progress for the selected content, shows level,
 * points and belt image, and can share the result on Facebook. launch starts it and sets the
 * static showNewBelt flag, which switches the belt and share texts to their new-belt forms until
 * onDestroy clears it. The FacebookSharer is created in onCreate, and the pause, resume, stop,
 * save-state and destroy callbacks are forwarded to it.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.BeltResources;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.social.FacebookSharer;
import com.pelrotia.app.grade4.math.widget.AutoResizeTextView;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;
import com.pelrotia.app.grade4.math.widget.TitleButton;

import java.text.MessageFormat;

/**
 * Displays the Score popup.
 * This activity supports the clicks on:
 * - Facebook share button.
 *
 */
public class ScorePopupActivity extends CloseableActivity implements View.OnClickListener {
    /**
     * Static, so it can be set by launch before the popup exists and is read by onCreate,
     * updateBeltDisplay and shareScore of whichever instance is open.
     */
    private static boolean showNewBelt = false;

    private int score;
    private String beltName;
    private TextView levelText;
    private TextView pointsText;
    private AutoResizeTextView beltText;
    private FacebookSharer facebookShare;
    private TitleButton shareButton;

    /**
     * Tablet-only path from onCreate that fills the belt text and the number of levels left before
     * the next belt.
     */
    private void updateBeltDisplay(int beltNumber) {
        beltText = (AutoResizeTextView) findViewById(R.id.textViewScoreBelt);
        TextView nextBeltText = (TextView) findViewById(R.id.textViewScoreNextBeltIn);
        if (showNewBelt) {
            beltText.setText(BeltResources.getUnlockedBeltMessage(beltNumber, this));
        } else {
            beltText.setText(BeltResources.getBeltStringId(beltNumber));
        }
        beltText.setTypeface(FontUtils.getDefaultTypeface());
        int nextBelt = BeltResources.getLevelsToNextBelt(beltNumber);
        // A result of -1 hides the next-belt text with INVISIBLE, which keeps its space in the
        // layout; any other value is both the plural selector and the number shown.
        if (nextBelt != -1) {
            String levels = getResources().getQuantityString(
                    R.plurals.level_before_next_belt, nextBelt, nextBelt);
            nextBeltText.setText(levels);
            nextBeltText.setTypeface(FontUtils.getDefaultTypeface());
            nextBeltText.setVisibility(View.VISIBLE);
        } else {
            nextBeltText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Launches activity (sets showNewBelt to true)
     * @param parentContext the context whose startActivity will be called
     */
    public static void launch(Context parentContext) {
        parentContext.startActivity(new Intent(parentContext, ScorePopupActivity.class));
        if (parentContext instanceof Activity) {
            ((Activity) parentContext).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
        }
        // Cleared again in onDestroy, so the new-belt texts apply only while this launched popup
        // is alive.
        showNewBelt = true;
    }

    private void shareScore() {
        String appName = FeatureFlags.getString(this, FeatureFlags.StringSetting.APPLICATION_NAME);
        // With a new belt the text uses MessageFormat placeholders for belt and app name;
        // otherwise getString formats belt name, score and app name.
        String message = (showNewBelt)
                ? MessageFormat.format(getResources().getString(R.string.share_new_belt), beltName, appName) 
                : getString(R.string.share_score, beltName, score, appName);
        facebookShare.share(getString(R.string.facebook_feed_title),
                getString(R.string.facebook_feed_description), getString(R.string.otherapps_url), message);
    }

    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();
        shareButton = (TitleButton) findViewById(R.id.imageButtonShareFacebook);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.score_popup_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_popup);
        setupCloseButton();
        levelText = (TextView) findViewById(R.id.textViewScoreLevel);
        pointsText = (TextView) findViewById(R.id.textViewScorePoints);
        facebookShare = new FacebookSharer(this);
        facebookShare.onCreate(savedInstanceState);
        int level;
        String completed;
        // The player id and selected content uid from preferences identify the progress record,
        // and findOrCreateProgress supplies one when none exists.
        long userId = Preferences.getInstance(this).getLong("player_id");
        String namePreference = Preferences.getInstance(this).getSelectedUid();
        Progress progress = (new UserProgressDao(this)).findOrCreateProgress(userId, namePreference);
        // Get the level of the player
        level = progress.getLevel();
        beltName = BeltResources.getBeltName(level, this);
        score = progress.getScore();
        // Enable the share button on the popup according to the Preference and the feature flag
        if (level > 1) {
            boolean shareFlag = FeatureFlags.isEnabled(this, FeatureFlags.FeatureFlag.SHARE_ENABLED);
            shareButton.setVisibility((shareFlag && Preferences.getInstance(this).isSocialNetworkEnabled()) ? View.VISIBLE : View.GONE);
        }
        int resId = BeltResources.getBeltImageId(level);
        // The points text is built as the formatted score, then a line break on phones or a space
        // on tablets, then the plural unit word for score, and finally upper-cased in the app
        // locale.
        completed = NetworkUtils.formatPoints(score);
        // Format the points text.
        completed = completed + ((!DisplayUtils.isTablet()) ? System.getProperty("line.separator") : " ");
        // getQuantityString gets no format arguments here, so the '%d ' placeholder is removed to
        // keep only the unit word.
        completed = completed + getResources().getQuantityString(R.plurals.point, score).replace("%d ", "");
        completed = completed.toUpperCase(FeatureFlags.getLocale());
        pointsText.setText(completed);
        // Display the level
        completed = getResources().getString(R.string.level) + " " + level;
        levelText.setText(completed);
        // Display the belt image for the level
        ImageView imageView = (ImageView) findViewById(R.id.imageViewItoochBelt);
        imageView.setImageResource(resId);
        // Tablets show the belt text block; on other devices a new belt instead replaces the
        // points text with the unlock message.
        if (DisplayUtils.isTablet()) {
            updateBeltDisplay(level);
        } else if (showNewBelt) {
            pointsText.setText(BeltResources.getUnlockedBeltMessage(level, this));
        }
    }

    @Override
    public void onDestroy() {
        if (facebookShare != null) {
            facebookShare.destroy();
        }
        super.onDestroy();
        // Reset after destroy so a popup opened later without launch shows the regular belt and
        // share texts.
        showNewBelt = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookShare.pause();
    }

    @Override
    protected void onResume() {
        levelText.setTypeface(FontUtils.getDefaultTypeface());
        pointsText.setTypeface(FontUtils.getDefaultTypeface());
        pointsText.setIncludeFontPadding(false);
        facebookShare.resume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookShare.saveState(outState);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            case R.id.imageButtonShareFacebook:
                shareScore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        facebookShare.stop();
    }

}
