/*
 * Robolectric tests of the timed chapter test. Four right exercise answers offer the test, a ready
 * popup confirms it, and six questions run, one of them left to time out. The results screen,
 * stored progress, coins and the chapter note are then checked against the scoring. The second
 * test seeds power-ups and checks that each one works and that its count goes down. PageShadow
 * records the javascript URLs loaded into the exercise page in PageShadow.LOADED. The tests clear
 * that list before an action and search it afterwards.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.RatingActivity;
import com.pelrotia.app.grade4.math.ReadyPopupActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.answer;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.exercise;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.next;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.send;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter test: six timed questions after a countdown, then the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class TestModeTest {

    private Context context;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
        activity = ExerciseScreen.home();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private String text(int id) {
        // Reads from whichever fragment is current, so the same helper works on the exercise and
        // result screens.
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void fourRightAnswersOfferTheTestWhoseSixAnswersEndOnTheResults() {
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        // Four right answers in a row are what make the activity offer the test.
        for (int i = 0; i < 4; i++) {
            shown(fragment);
            answer(fragment, true);
            next(fragment);
        }
        // The popup is started for a result. The test builds the popup itself and passes its
        // RESULT_OK back to the activity, as the framework would.
        Intent ready = shadowOf(activity).getNextStartedActivityForResult().intent;
        ReadyPopupActivity popup = Robolectric.buildActivity(ReadyPopupActivity.class, ready).setup().get();
        TestApp.idle(600);
        popup.findViewById(R.id.imageViewLetsGo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        shadowOf(activity).receiveResult(ready, Activity.RESULT_OK, null);
        // The 4000 ms idle covers the countdown before the first test question.
        TestApp.idle(4000);
        // Coin count before the test, to check that finishing awards exactly one coin.
        int coins = new UserDao(context).getCurrentUser().getCount();

        for (int i = 1; i <= 6; i++) {
            assertEquals(i + "/6", text(R.id.textViewTestQuestionNb));
            shown(fragment);
            // The third question is left unanswered. Idling 60 s lets its timer run out, which
            // must load timeout(), and then the false answer is sent the way the page sends it.
            if (i == 3) {
                PageShadow.LOADED.clear();
                TestApp.idle(60000);
                assertTrue(PageShadow.LOADED.contains("javascript:timeout();"));
                send(fragment, "itooch://question/answer/false");
            } else {
                answer(fragment, true);
            }
            next(fragment);
        }

        assertTrue(activity.getCurrentFragment() instanceof ResultFragment);
        // 5 right of 6: grade 17; 10 points an answer; time left 59 s for each right answer, none
        // for the timeout, over 6 x 60 s: a bonus of 17 x 2 x 295/360 = 27.
        assertEquals(5 * 59000, fragment.totalTimeLeft);
        // extraTime is the full possible time, 6 × 60000 ms, the denominator of the bonus ratio in
        // the comment above.
        assertEquals(6 * 60000, fragment.extraTime);
        assertEquals("50", text(R.id.textViewGoodAnswerPoints));
        assertEquals("27", text(R.id.textViewTimeBonusPoints));
        // 50 answer points plus 27 bonus give 77.
        assertEquals("77", text(R.id.textViewTotalPoint));
        assertEquals("50% " + context.getString(R.string.percentUnlocked), text(R.id.textPercentUnlocked));
        Progress progress = new UserProgressDao(context).findOrCreateProgress(Preferences.getInstance(context).getLong("player_id"), "g4math");
        assertEquals(77 + 12, progress.getScore());
        assertEquals(2, progress.getLevel());
        assertEquals(coins + 1, new UserDao(context).getCurrentUser().getCount());
        Attempt note = new Attempt();
        // The note is looked up by its name alone; its score 17 is the grade that the results use.
        note.setName("g4math.t1.c1");
        assertEquals(17, new UserNoteDao(context).getByExample(note).getScore());

        // After a further 15 s idle the activity is expected to start the rating screen.
        TestApp.idle(15000);
        assertEquals(RatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachPowerUpDoesItsWorkAndIsUsedUp() {
        // Seeds one time power-up, one switch and two jokers before the chapter opens, so the
        // screen shows these counts.
        Lifelines kit = new UserDao(context).getCurrentUser();
        kit.setTime(1);
        kit.setSwitch(1);
        kit.setJoker(2);
        new UserDao(context).update(kit);
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        // This click, followed by the 4000 ms idle, reaches the first test question without the
        // four right exercise answers.
        fragment.getView().findViewById(R.id.imageViewOnOff).performClick();
        TestApp.idle(4000);
        Question first = shown(fragment);
        assertEquals("x1", text(R.id.powerSwitchCount));
        assertEquals("x2", text(R.id.powerJokerCount));

        // Opens the power-up panel; the 600 ms idle lets it appear before its buttons are clicked.
        fragment.getView().findViewById(R.id.powerUps).performClick();
        TestApp.idle(600);
        fragment.getView().findViewById(R.id.powerTime).performClick();
        // The time power-up stops the clock. After 5 s the text is unchanged, the count reads x0
        // and the button is disabled.
        String frozen = text(R.id.textViewTimeLeft);
        TestApp.idle(5000);
        assertEquals(frozen, text(R.id.textViewTimeLeft));
        assertEquals("x0", text(R.id.powerTimeCount));
        assertFalse(fragment.getView().findViewById(R.id.powerTime).isEnabled());

        PageShadow.LOADED.clear();
        fragment.getView().findViewById(R.id.powerSwitch).performClick();
        TestApp.idle(1000);
        // Switch loads another exercise through loadExercice(. The question changes, but the
        // counter stays at 1/6.
        assertTrue(ExerciseScreen.lastCall("javascript:loadExercice(") != null);
        Question other = shown(fragment);
        assertNotEquals(first.getImageUrl(), other.getImageUrl());
        assertEquals("1/6", text(R.id.textViewTestQuestionNb));
        assertEquals("x0", text(R.id.powerSwitchCount));

        PageShadow.LOADED.clear();
        fragment.getView().findViewById(R.id.powerJoker).performClick();
        TestApp.idle(1000);
        // The joker depends on the question type. A text input gets its prefix filled in;
        // otherwise the page receives the multiple-choice or text-selection joker call.
        if (other.isTextInput()) {
            assertEquals(other.getInputPrefix(), ((TextView) fragment.getView().findViewById(R.id.decimalEditText)).getText().toString());
        } else {
            assertTrue(PageShadow.LOADED.contains(other.isMultipleChoice() ? "javascript:jokerMultipleChoice();" : "javascript:jokerTextSelection();"));
        }
        assertFalse(fragment.getView().findViewById(R.id.powerJoker).isEnabled());
        // The stored counts show each use: time and switch are down to 0, and one of the two
        // jokers is left.
        kit = new UserDao(context).getCurrentUser();
        assertEquals(0, kit.getTime());
        assertEquals(0, kit.getSwitch());
        assertEquals(1, kit.getJoker());

        TestApp.idle(600);
        // Leaving the test with back must return to the chapter list.
        activity.onBackPressed();
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof ChapterListFragment);
    }
}
