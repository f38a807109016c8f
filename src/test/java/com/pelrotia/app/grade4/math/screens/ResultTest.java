/*
 * Robolectric tests of the chapter-test result screen: results() shows ResultFragment for chapter
 * g4math.t1.c1 with a count of good answers, the time left and 360000 ms allowed, then lets 20000
 * ms pass. Assertions read the points on screen, the note kept by UserNoteDao, the player's level
 * and score from UserProgressDao, and the activities the screen starts: the score popup, the
 * store, the exercise, and the scratch-card game reached from home. setUp starts the server, opens
 * home, sets the rating state to "consumed" and reads the player id used for progress.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.GameActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.ScorePopupActivity;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.BeltResources;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager.PowerUp;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.ErasableImageView;
import com.pelrotia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The results of a chapter test, as ExerciseFragment hands them over: good answers, time left and
 * time allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    private Context context;
    private NavigationActivity activity;
    private long player;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
        activity = ExerciseScreen.home();
        Preferences.getInstance(context).setRatingState("consumed");
        player = Preferences.getInstance(context).getLong("player_id");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /**
     * The 20000 ms of idle time let the result screen finish before its texts and the stored note
     * are read.
     */
    private void results(int good, long timeLeft) {
        activity.showFragmentAppear(ResultFragment.newInstance(
                new LessonDao(context).findByUniqueId("g4math.t1.c1", "g4math.t1"), good, timeLeft, 360000));
        TestApp.idle(20000);
    }

    private String text(int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    /**
     * Finds the stored attempt whose name is the chapter id and returns its note out of 20.
     */
    private int note() {
        Attempt example = new Attempt();
        example.setName("g4math.t1.c1");
        return new UserNoteDao(context).getByExample(example).getScore();
    }

    private Progress progress() {
        return new UserProgressDao(context).findOrCreateProgress(player, "g4math");
    }

    @Test
    public void theBetterNoteIsKeptAndAPerfectTestEarnsTheStrikeUntilTheChapterHas20() {
        // With 6 good answers and 348000 ms left: 60 points for the answers, a 38-point time bonus
        // and the 100-point strike, 198 in all; the note is 20 and the player reaches level 2.
        results(6, 348000);
        assertEquals("100", text(R.id.textViewStrikeBonusPoint));
        assertEquals("38", text(R.id.textViewTimeBonusPoints));
        assertEquals(60 + 38 + 100, Integer.parseInt(text(R.id.textViewTotalPoint)));
        assertEquals(20, note());
        assertEquals(2, progress().getLevel());

        // A weaker test with no time left earns 40 and no bonus; the stored note stays 20, the
        // better one, while the score adds up to 198 + 40.
        results(4, 0);
        assertEquals("0", text(R.id.textViewTimeBonusPoints));
        assertEquals("40", text(R.id.textViewTotalPoint));
        assertEquals(20, note());
        assertEquals(2, progress().getLevel());
        assertEquals(198 + 40, progress().getScore());

        // A perfect test once the chapter already has 20 earns its 60 points but no strike, whose
        // line is hidden.
        results(6, 0);
        assertEquals("60", text(R.id.textViewTotalPoint));
        assertEquals(View.INVISIBLE, activity.getCurrentFragment().getView().findViewById(R.id.textViewStrikeBonusPoint).getVisibility());
    }

    @Test
    public void aNewBeltShowsOnTheScorePopup() {
        // Starting from level 3, a passed test with 4 good answers brings level 4, and the new
        // belt opens the score popup.
        Progress progress = progress();
        progress.setLevel(3);
        new UserProgressDao(context).update(progress);
        results(4, 0);

        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScorePopupActivity.class.getName(), popup.getComponent().getClassName());
        ScorePopupActivity score = Robolectric.buildActivity(ScorePopupActivity.class, popup).setup().get();
        assertEquals(context.getString(R.string.level) + " 4", ((TextView) score.findViewById(R.id.textViewScoreLevel)).getText().toString());
        assertEquals(BeltResources.getUnlockedBeltMessage(4, context), ((TextView) score.findViewById(R.id.textViewScorePoints)).getText().toString());
        // The popup's belt image is the resource that BeltResources gives for level 4.
        assertEquals(BeltResources.getBeltImageId(4), shadowOf(((ImageView) score.findViewById(R.id.imageViewItoochBelt)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aScratchCardWinAndATestsPointsShowOnTheScorePopupOfThePlayerHomeGreets() throws Exception {
        results(4, 0);
        // the player closes the new belt's popup
        Robolectric.buildActivity(ScorePopupActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
        activity.showHome();
        TestApp.idle(1000);
        // Home greets the player, who has no name here, as Guest.
        assertTrue(TestApp.texts(activity.findViewById(R.id.mainLayout)).startsWith("Hello Guest\n"));

        // the start brought the server's contest: a lost draw deals a card from the deck, here its 100 points
        LocalServer.drawChance = 0;
        // The gift button starts the game activity; the first action tap moves on, and the second,
        // with an email typed and the box checked, enters the contest until the card shows.
        activity.getCurrentFragment().getView().findViewById(R.id.giftButton).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestApp.idle(600);
        game.findViewById(R.id.action).performClick();
        TestApp.idle(600);
        ((TextView) game.findViewById(R.id.email)).setText("kid@example.com");
        ((CheckBox) game.findViewById(R.id.checkBox)).setChecked(true);
        game.findViewById(R.id.action).performClick();
        TestApp.until(() -> game.findViewById(R.id.cardLayout).getVisibility() == View.VISIBLE);
        // The draw chance is set back once the card is dealt.
        LocalServer.drawChance = 50;
        CardScratchFragment card = (CardScratchFragment) game.getFragmentManager().findFragmentById(R.id.mainLayout);
        // showCard is called by reflection with the 100-point power-up, so the card's prize is
        // known; a touch on the cover and onDiscover reveal it.
        ReflectionHelpers.callInstanceMethod(card, "showCard", ClassParameter.from(PowerUp.class, PowerUp.POINTS_100));
        ErasableImageView cover = (ErasableImageView) game.findViewById(R.id.cardCover);
        long now = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.onDiscover(cover);

        activity.getCurrentFragment().getView().findViewById(R.id.imageButtonScore).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        ScorePopupActivity score = Robolectric.buildActivity(ScorePopupActivity.class, popup).setup().get();
        // 40 points from the 4-good-answer test plus the card's 100 give 140.
        assertEquals("140\nPOINTS", ((TextView) score.findViewById(R.id.textViewScorePoints)).getText().toString());
    }

    @Test
    public void aFailedTestOffersARestartAndAPassedOneTheUnlockOfferForTheLockedNextChapter() {
        // 3 good answers fail the test: the restart button is shown, and it reopens the chapter's
        // exercise in test mode.
        results(3, 0);
        assertEquals(View.VISIBLE, activity.getCurrentFragment().getView().findViewById(R.id.imageViewRestartTest).getVisibility());
        activity.getCurrentFragment().getView().findViewById(R.id.imageViewRestartTest).performClick();
        TestApp.idle(1000);
        assertTrue(ExerciseScreen.exercise(activity).testMode);

        // 4 good answers pass, but the next chapter is locked: its start button is hidden and the
        // unlock offer leads to the store.
        results(4, 0);
        View unlock = activity.getCurrentFragment().getView().findViewById(R.id.imageViewUnlockAllChapter);
        assertEquals(View.INVISIBLE, activity.getCurrentFragment().getView().findViewById(R.id.imageViewStartChapter).getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestApp.idle(1000);
        activity.onBackPressed();
        TestApp.idle(1000);
        List<ChapterRow> rows = ExerciseScreen.views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>());
        // Back on the chapter list, the first row shows 13/20, the note kept from these two tests.
        assertEquals("13/20", ((TextView) rows.get(0).findViewById(R.id.chapterNote)).getText().toString());
    }

    @Test
    public void aPassedTestLeadsToTheNextChapterOnceItsThemeIsBought() {
        // With theme t1 bought, the next chapter is open after a passed test.
        new LessonDao(context).setPurchased("g4math.t1", true);
        results(5, 0);
        assertEquals(context.getString(R.string.next_chapter), text(R.id.textViewNextChapterHeader));
        assertEquals("Multiplication and division", text(R.id.textViewNextChapter));
        View start = activity.getCurrentFragment().getView().findViewById(R.id.imageViewStartChapter);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        TestApp.idle(1000);
        ExerciseFragment next = ExerciseScreen.exercise(activity);
        // Starting it opens chapter t1.c2's practice, checked by the first 13 characters of the
        // question's image name, not a test.
        assertEquals("g4math.t1.c2.", next.webController.getQuestion().getImageUrl().substring(0, 13));
        assertFalse(next.testMode);
    }
}
