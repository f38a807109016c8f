package com.pelrotia.app.grade4.math.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrotia.app.grade4.math.Edition;
import com.pelrotia.app.grade4.math.ImageDisplayerActivity;
import com.pelrotia.app.grade4.math.ModalActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.questions.ExerciseJson;
import com.pelrotia.app.grade4.math.util.questions.QuestionSelector;
import com.pelrotia.app.grade4.math.util.questions.QuestionSequence;
import com.pelrotia.app.grade4.math.widget.BlackboardFragment;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.Panel;
import com.pelrotia.app.grade4.math.widget.ThemeCellView;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.answer;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.exercise;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.lastCall;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.next;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.send;
import static com.pelrotia.app.grade4.math.screens.ExerciseScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a theme tile on home to a chapter's practice exercise, and what the exercise page asks of
 * the app: answers, hint and solution, the lesson drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ExerciseTest {

    private Context context;
    private NavigationActivity activity;

    /**
     * The server is started before home() so that the launch in home() runs with it up; home()
     * also clears PageShadow's record, so each test sees only its own page calls.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
        activity = ExerciseScreen.home();
    }

    /**
     * Also runs Edition.clear after each test, including tests that set an Edition flag with
     * Edition.set.
     */
    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
        Edition.clear();
    }

    /**
     * Reads the score kept for the current player (the player_id stored in preferences) and the
     * g4math content; the tests compare it before and after an answer.
     */
    private int points() {
        return new UserProgressDao(context).findOrCreateProgress(Preferences.getInstance(context).getLong("player_id"), "g4math").getScore();
    }

    @Test
    public void aChapterOpenedFromHomeSendsItsFirstQuestionToThePage() {
        // Theme index 0, chapter index 0: the first tile on home, then the first row of its
        // chapter list.
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);

        // The bundled page is copied into the app's files directory and loaded from there, not
        // from the assets.
        assertTrue(new File(context.getFilesDir(), "html/index.html").isFile());
        assertTrue(PageShadow.LOADED.contains("file://" + context.getFilesDir() + "/html/index.html"));
        // lastCall keeps the latest recorded URL with this prefix; the substring drops the prefix
        // and the two closing characters after the argument, leaving the JSON object the page
        // receives.
        String call = lastCall("javascript:loadExercice(");
        JsonObject json = new JsonParser().parse(call.substring("javascript:loadExercice(".length(), call.length() - 2)).getAsJsonObject();
        Question question = fragment.webController.getQuestion();
        // The image name starts with the chapter's unique id, which ties the question to chapter
        // t1.c1.
        assertTrue(question.getImageUrl().startsWith("g4math.t1.c1."));
        assertEquals("Place value", json.get("exerciceLabel").getAsString());
        // The label sent to the page is HTML-encoded; a text-selection question sends its
        // instructions, any other question its text.
        assertEquals(TextUtils.htmlEncode(question.isTextSelection() ? question.getInstructions() : question.getText()),
                json.get("questionLabel").getAsString());

        // The page stays hidden until it reports loadExercice/finished, which shown() sends.
        assertEquals(View.INVISIBLE, ExerciseScreen.page(fragment).getVisibility());
        shown(fragment);
        assertEquals(View.VISIBLE, ExerciseScreen.page(fragment).getVisibility());

        // The connectivity broadcast lets the ad be requested; 8000 ms of idle time lets exactly
        // one ad view land in adsLayout.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle(8000);
        assertEquals(1, ((ViewGroup) fragment.getView().findViewById(R.id.adsLayout)).getChildCount());
        assertEquals(View.GONE, activity.getDrawerHandle().getVisibility());

        // The client is taken before leaving: after back closes the exercise, a late
        // onPageFinished from the old page is still delivered, and the test passes only if that
        // call does not throw.
        WebView page = ExerciseScreen.page(fragment);
        WebViewClient client = shadowOf(page).getWebViewClient();
        activity.onBackPressed();
        TestApp.idle(1000);
        client.onPageFinished(page, "file://" + context.getFilesDir() + "/html/index.html");
    }

    @Test
    public void aRightAnswerScoresThreePointsAndAWrongTypedAnswerShowsTheRightOne() {
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        shown(fragment);
        // A right answer adds 3 to the stored score and to the points counter shown on the
        // exercise.
        answer(fragment, true);
        assertEquals(3, points());
        assertEquals("3", ((TextView) fragment.getView().findViewById(R.id.textViewNbPoints)).getText().toString());

        Question question = fragment.webController.getQuestion();
        // Steps through questions until one takes typed input, since only those get
        // markFreeAnswer.
        while (!question.isTextInput()) {
            next(fragment);
            question = shown(fragment);
        }
        // Clearing the record leaves only the calls caused by the wrong answer for the checks
        // below.
        PageShadow.LOADED.clear();
        // For a typed question, answer(false) sends "0.5" as the text.
        answer(fragment, false);
        // The page is told the answer is wrong and shown the right one inside a span; the quotes
        // inside the message arrive escaped.
        assertEquals("javascript:markFreeAnswer(false, \"The correct answer is <span class=\\\"selected\\\">"
                + question.getAnswer() + "</span>\" );", lastCall("javascript:markFreeAnswer("));
        // A wrong answer leaves the score at the 3 points of the first answer.
        assertEquals(3, points());
        assertTrue(PageShadow.LOADED.contains("javascript:disableAnswer();"));
        assertTrue(PageShadow.LOADED.contains("javascript:showSolutionButton(\"en\");"));
    }

    @Test
    public void theHintAndTheSolutionOpenInTheModal() {
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        Question question = shown(fragment);

        // The hint link starts ModalActivity with MODAL_TYPE "Hint" rather than showing anything
        // on the exercise page.
        send(fragment, "itooch://question/hint");
        Intent hint = shadowOf(activity).getNextStartedActivity();
        assertEquals("Hint", hint.getStringExtra("MODAL_TYPE"));
        // Building the modal from that intent shows that it loads modal.html from the files
        // directory; the loop below checks that every file the modal page needs has been copied
        // there too.
        ActivityController<ModalActivity> controller = Robolectric.buildActivity(ModalActivity.class, hint).setup();
        ModalActivity modal = controller.get();
        WebView modalPage = (WebView) modal.findViewById(R.id.webViewModal);
        assertEquals("file://" + context.getFilesDir() + "/html/modal.html", shadowOf(modalPage).getLastLoadedUrl());
        for (String name : new String[]{"modal.html", "itooch.css", "jquery-1.7.2.min.js", "script.js", "text-to-speech.js"}) {
            assertTrue(name, new File(context.getFilesDir(), "html/" + name).isFile());
        }
        // The modal is torn down before the exercise is used again.
        controller.pause().stop().destroy();

        // The solution is asked for after a wrong answer, the point at which the page is told to
        // show its solution button.
        answer(fragment, false);
        send(fragment, "itooch://question/solution");
        Intent solution = shadowOf(activity).getNextStartedActivity();
        assertEquals("Solution", solution.getStringExtra("MODAL_TYPE"));
        // The solution modal carries the question's comment as its text.
        assertEquals(question.getComment(), solution.getStringExtra("MODAL_TEXT"));
    }

    @Test
    public void theHintsLessonButtonOpensTheDrawerOnTheChapterLessonWhichZooms() {
        ExerciseScreen.openChapter(activity, 0, 0);
        send(exercise(activity), "itooch://question/hint");
        ActivityController<ModalActivity> hint = Robolectric.buildActivity(ModalActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The hint modal's course button closes the modal and opens the left drawer on the lesson;
        // 1500 ms of idle time lets the drawer finish opening.
        hint.get().findViewById(R.id.imageViewCourse).performClick();
        hint.pause().stop().destroy();
        TestApp.idle(1500);
        assertTrue(activity.getLeftDrawer().isMenuVisible());

        WebView lesson = (WebView) activity.getLeftDrawer().getMenuView().findViewById(R.id.webViewExercice);
        String url = shadowOf(lesson).getLastLoadedUrl();
        // The lesson is the chapter's own page, t1c1 for theme 1 chapter 1, loaded from a file
        // that exists on disk.
        assertTrue(url, url.endsWith("/g4math/html/t1c1.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());

        View zoomIn = activity.getLeftDrawer().getMenuView().findViewById(R.id.zoomInButton);
        // The zoom button is driven with a down and an up touch 50 ms apart rather than
        // performClick.
        long now = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Zooming reaches the lesson page as this exact script string.
        assertEquals("javascript:function vv() { v(1.2) } vv()", shadowOf(lesson).getLastLoadedUrl());
    }

    @Test
    public void aLockedChapterLeadsToTheStoreOffer() {
        // Chapter index 1 is locked with nothing purchased: the tap keeps the chapter list on
        // screen and starts the store instead.
        ExerciseScreen.openChapter(activity, 0, 1);
        assertTrue(activity.getCurrentFragment() instanceof ChapterListFragment);
        // On a phone the chapter list's unlock-all lock stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewUnlockAllChapters).getVisibility());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
    }

    /**
     * The w800dp qualifier gives the tablet layout, where the lock is shown.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void onATabletTheChapterListsTopRightLockOpensTheStore() {
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ThemeCellView.class, new ArrayList<ThemeCellView>()).get(0).performClick();
        TestApp.idle(1000);
        View lock = activity.findViewById(R.id.imageViewUnlockAllChapters);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Earlier started activities are cleared so the assertion sees only the intent the lock
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        lock.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the second chapter row of the current list and returns the message of the latest
     * dialog; a tap that shows no dialog fails here.
     */
    private String tapLockedChapter() {
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(1).performClick();
        TestApp.idle(1000);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    @Config(shadows = Edition.class)
    public void withTheObbCheckALockedChapterTellsOfAPendingPurchaseOrAnExpiredAccessOnce() {
        // With the obb check flag on, a theme tile opens ObbCheckFragment instead of the plain
        // chapter list.
        Edition.set(R.bool.flag_obb_check, true);
        SharedPreferences access = context.getSharedPreferences("access", Context.MODE_PRIVATE);
        // Both flags are set; commit writes them at once, before the taps read them.
        access.edit().putBoolean("pending", true).putBoolean("expired", true).commit();
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ThemeCellView.class, new ArrayList<ThemeCellView>()).get(0).performClick();
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof ObbCheckFragment);
        shadowOf(activity).clearNextStartedActivities();
        // While both flags are set, the pending-purchase message comes first.
        assertEquals(context.getString(R.string.access_pending), tapLockedChapter());
        // expired is written again before the second tap, which then shows the expired-access
        // message.
        access.edit().putBoolean("expired", true).commit();
        assertEquals(context.getString(R.string.access_expired), tapLockedChapter());
        // Neither message tap has started the store.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once each message has been shown, the third tap leads to the store.
        tapLockedChapter();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the calculator on the next text question; its last row shows whole on the phone. */
    private ExerciseFragment calculatorOpen() {
        // Expects the exercise to be on screen; each shown() call also sends the page's finished
        // link for that question.
        ExerciseFragment fragment = exercise(activity);
        while (!shown(fragment).isTextInput()) {
            next(fragment);
        }
        TestApp.idle(1000);
        fragment.getView().findViewById(R.id.imageButtonCalculator).performClick();
        TestApp.idle(1000);
        assertTrue(((Panel) fragment.getView().findViewById(R.id.topPanel)).isOpen());
        // Each key must be seen whole: the visible part on screen is as tall as the key itself.
        for (int id : new int[]{R.id.Button0, R.id.ButtonEqual, R.id.buttonCopy}) {
            View key = fragment.getView().findViewById(id);
            Rect seen = new Rect();
            assertTrue(key.getGlobalVisibleRect(seen) && seen.height() == key.getHeight());
        }
        return fragment;
    }

    @Test
    public void aCalculatorResultGoesIntoTheAnswerField() {
        // The first opening runs with the scientific calculator on; it is closed, the exercise is
        // left, and the same chapter is reopened with the preference off, so both layouts pass the
        // visibility checks in calculatorOpen.
        Preferences.getInstance(context).putBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, true);
        ExerciseScreen.openChapter(activity, 0, 0);
        calculatorOpen().getView().findViewById(R.id.close).performClick();
        TestApp.idle(1000);
        activity.onBackPressed();
        TestApp.idle(1000);
        Preferences.getInstance(context).putBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, false);
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(0).performClick();
        TestApp.idle(1000);
        ExerciseFragment fragment = calculatorOpen();
        Panel panel = (Panel) fragment.getView().findViewById(R.id.topPanel);

        // Keys 1, 2, +, 3, 0, = compute 12 + 30 = 42; copy then sends the result to the answer
        // field.
        for (int id : new int[]{R.id.Button1, R.id.Button2, R.id.ButtonAdd, R.id.Button3, R.id.Button0, R.id.ButtonEqual, R.id.buttonCopy}) {
            fragment.getView().findViewById(id).performClick();
        }
        TestApp.idle(1000);
        // The copy fills the native decimal field, sends the value to the page, and closes the
        // panel.
        assertEquals("42", ((TextView) fragment.getView().findViewById(R.id.decimalEditText)).getText().toString());
        assertEquals("javascript:setFreeAnswerFieldValue(\"42\");", lastCall("javascript:setFreeAnswerFieldValue("));
        assertFalse(panel.isOpen());

        // The calculator opens again after a copy and closes with its close button.
        fragment.getView().findViewById(R.id.imageButtonCalculator).performClick();
        TestApp.idle(1000);
        assertTrue(panel.isOpen());
        fragment.getView().findViewById(R.id.close).performClick();
        TestApp.idle(1000);
        assertFalse(panel.isOpen());
    }

    @Test
    public void theMenusBlackboardOpensOverTheExerciseAndBackClosesIt() {
        ExerciseScreen.openChapter(activity, 0, 0);
        // On a phone the exercise's top bar has no blackboard button; the right drawer's menu
        // offers it instead.
        assertEquals(View.GONE, exercise(activity).getView().findViewById(R.id.imageButtonBlackBoard).getVisibility());
        View button = activity.getRightDrawer().getMenuView().findViewById(R.id.blackboard);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TestApp.idle(1000);
        View overlay = activity.findViewById(R.id.exercice_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The board is a BlackboardFragment placed in the exercise overlay.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.exercice_overlay) instanceof BlackboardFragment);

        // Back closes only the board: the overlay is hidden and the exercise stays the current
        // fragment.
        activity.onBackPressed();
        TestApp.idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof ExerciseFragment);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void onATabletTheTopBarsBlackboardButtonOpensTheBoard() {
        ExerciseScreen.openChapter(activity, 0, 0);
        View button = exercise(activity).getView().findViewById(R.id.imageButtonBlackBoard);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TestApp.idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exercice_overlay).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.exercice_overlay) instanceof BlackboardFragment);
    }

    /**
     * Samples the drawer 40 times, 100 ms apart, over 4000 ms of idle time; opened stays true once
     * the drawer was seen open once. It holds only if the drawer opened, has closed again by the
     * end, and the tutorial's step layout is shown again.
     */
    private static boolean opensAndCloses(MenuDrawer drawer, View tutorial) {
        boolean opened = false;
        for (int i = 0; i < 40; i++) {
            TestApp.idle(100);
            opened |= drawer.isMenuVisible();
        }
        return opened && !drawer.isMenuVisible() && tutorial.findViewById(R.id.stepLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theFirstExerciseTeachesTheDrawersBeforeItCanBePlayed() {
        // Undoes the completed tutorial that home() set, so this exercise starts with the
        // tutorial.
        Preferences.getInstance(context).setTutorialCompleted(false);
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        View tutorial = activity.findViewById(R.id.tutorialLayout);
        assertTrue(TutorialFragment.isShowing);
        // The lesson stays hidden while the tutorial shows.
        assertTrue(fragment.lessonHidden);

        tutorial.findViewById(R.id.showMe).performClick();
        // The first step's demo opens and closes the right drawer.
        assertTrue(opensAndCloses(activity.getRightDrawer(), tutorial));

        tutorial.findViewById(R.id.next).performClick();
        // 600 ms lets the tutorial move to its next step before showMe is tapped again.
        TestApp.idle(600);
        tutorial.findViewById(R.id.showMe).performClick();
        // The second step's demo does the same with the left drawer.
        assertTrue(opensAndCloses(activity.getLeftDrawer(), tutorial));

        tutorial.findViewById(R.id.next).performClick();
        TestApp.idle(600);
        // ready ends the tutorial and brings the lesson back.
        tutorial.findViewById(R.id.ready).performClick();
        TestApp.idle(1000);
        assertFalse(TutorialFragment.isShowing);
        assertFalse(fragment.lessonHidden);

        activity.onBackPressed();
        TestApp.idle(1000);
        // Reopening a chapter after the tutorial has been finished does not show it again.
        ExerciseScreen.views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(0).performClick();
        TestApp.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof ExerciseFragment);
        assertFalse(TutorialFragment.isShowing);
    }

    @Test
    public void aChapterPlaysWithinTheFreeLevelsOneMoreAfterRatingOrWhenItsThemeIsPurchased() {
        LessonDao chapters = new LessonDao(context);
        // A fresh CampaignSource is made for each check, so each one reads the current purchase
        // and preference state. With nothing bought, chapter c1 of theme t1 plays and c2 does not.
        assertTrue(CampaignSource.create(context).isAvailable(chapters.findByUniqueId("g4math.t1.c1", "g4math.t1")));
        assertFalse(CampaignSource.create(context).isAvailable(chapters.findByUniqueId("g4math.t1.c2", "g4math.t1")));

        // Buying theme t1 opens its chapter c2 but not chapter c2 of theme t2.
        chapters.setPurchased("g4math.t1", true);
        assertTrue(CampaignSource.create(context).isAvailable(chapters.findByUniqueId("g4math.t1.c2", "g4math.t1")));
        assertFalse(CampaignSource.create(context).isAvailable(chapters.findByUniqueId("g4math.t2.c2", "g4math.t2")));

        // Storing "g4math" under the CONTENT_RACOLED key makes theme t2's chapter c2 playable as
        // well.
        Preferences.getInstance(context).putString(Preferences.GcmKey.CONTENT_RACOLED, "g4math");
        assertTrue(CampaignSource.create(context).isAvailable(chapters.findByUniqueId("g4math.t2.c2", "g4math.t2")));
    }

    @Test
    public void aTappedQuestionImageOpensZoomable() throws Exception {
        // The second theme's first chapter; steps until a question with a hint, whose image name
        // the zoom link uses.
        ExerciseScreen.openChapter(activity, 1, 0);
        ExerciseFragment fragment = exercise(activity);
        while (shown(fragment).getHint() == null) {
            next(fragment);
        }
        String image = Preferences.getInstance(context).getBaseUrl() + "images/" + fragment.webController.getQuestion().getHint();
        // The page sends the full image URL, built from the base URL and the images folder,
        // encoded as one path part.
        send(fragment, "itooch://image/zoom/" + Uri.encode(image));
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        ActivityController<ImageDisplayerActivity> viewer = Robolectric.buildActivity(ImageDisplayerActivity.class, zoom).setup();
        LinearLayout frame = (LinearLayout) viewer.get().findViewById(R.id.linearLayoutImageContainer);
        // The viewer fills its container after setup, so the test waits until a child has been
        // added; the last child must then hold a drawable.
        TestApp.until(() -> frame.getChildCount() > 0);
        assertTrue(((ImageView) frame.getChildAt(frame.getChildCount() - 1)).getDrawable() != null);
        viewer.pause().stop().destroy();
    }

    @Test
    public void theSpeakerReadsThePartThePageNames() {
        // Registers a service for the speech-engine intent and makes the app's speech language
        // available, so the app finds an engine and the page is told to show its speaker button.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.google.android.tts";
        engine.serviceInfo.name = "TtsService";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(new Locale(context.getString(R.string.speech_synthesis_language)));
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        Question question = shown(fragment);
        // The prefix matches the display-button call.
        assertEquals("javascript:TextToSpeech.displayButton();", lastCall("javascript:TextToSpeech.d"));

        // exercice reads the exercise label; question reads the instructions for a text-selection
        // question and the text for any other, the same part the page shows.
        send(fragment, "itooch://text-to-speech/exercice");
        assertEquals("Place value", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        send(fragment, "itooch://text-to-speech/question");
        assertEquals(question.isTextSelection() ? question.getInstructions() : question.getText(),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void theQuestionsAudioClipPlaysPausesAndRewindsFromThePage() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer created is collected, so the one the app uses can be found; each
        // source gets a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        // Steps until a question whose solution is set; the loadExercice JSON then names a local
        // clip file.
        while (shown(fragment).getSolution() == null) {
            next(fragment);
        }
        String call = lastCall("javascript:loadExercice(");
        String clip = new JsonParser().parse(call.substring("javascript:loadExercice(".length(), call.length() - 2))
                .getAsJsonObject().get("questionMedia").getAsString();
        assertTrue(clip, new File(clip).isFile());

        // The clip path follows play with no separator; the last player created is the one the app
        // started on it.
        send(fragment, "itooch://audio/play" + Uri.encode(clip));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(context, Uri.parse(clip)), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        send(fragment, "itooch://audio/pause" + Uri.encode(clip));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // The 100 ms of idle time inside send lets the clip advance while playing, so it is paused
        // at a position above 0 and below its 300 ms length.
        assertTrue(player.getCurrentPosition() > 0);
        // A seek link carries the position and the clip path joined by a bar; here position 0
        // rewinds the clip.
        send(fragment, "itooch://audio/seek/" + Uri.encode("0|" + clip));
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void theNumericKeyboardTypesIntoThePageAndSubmits() {
        ExerciseScreen.openChapter(activity, 0, 0);
        ExerciseFragment fragment = exercise(activity);
        // Steps until a question that asks for the numeric keyboard, which the page then asks to
        // show.
        while (shown(fragment).getKeyboard() != Question.KeyboardType.NUMERICKEYBOARD) {
            next(fragment);
        }
        send(fragment, "itooch://keyboard/numeric/show");
        KeyboardView keyboard = (KeyboardView) fragment.getView().findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The listener is fetched by reflection because KeyboardView's getter is not public.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        // Each digit is sent as its character code, as the keys would send it.
        for (char key : "3528".toCharArray()) {
            keys.onKey(key, null);
        }
        // The four digits 3, 5, 2, 8 reach the page grouped as "3,528".
        assertEquals("javascript:setFreeAnswerFieldValue(\"3,528\");", lastCall("javascript:setFreeAnswerFieldValue("));
        // Done submits the answer on the page and hides the keyboard.
        keys.onKey(Keyboard.KEYCODE_DONE, null);
        assertTrue(PageShadow.LOADED.contains("javascript:submitFreeAnswer();"));
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void aSequentialExercisePlaysItsQuestionsInOrderOnOnePage() throws Exception {
        // Builds a selector over chapter t1.c2's items and draws sequences until one whose session
        // is sequential.
        QuestionSelector selector = new QuestionSelector(context,
                new LessonDao(context).findByUniqueId("g4math.t1.c2", "g4math.t1").getItems(context));
        QuestionSequence sequence = selector.nextQuestion();
        while (sequence.getSession().getType() != Exercise.ExerciseType.SEQUENTIAL) {
            sequence = selector.nextQuestion();
        }
        // Positions 1 and 2 of the sequence: each label is numbered, as in "1) " followed by the
        // question's text, and only the first question clears the page's context.
        for (int position = 1; position <= 2; position++) {
            Question question = sequence.getCurrent();
            ExerciseJson json = new ExerciseJson(sequence.getSession(), question, "/");
            assertEquals(position + ") " + question.getText(), json.getQuestionLabel());
            assertEquals(position == 1, json.isClearContext());
            if (position == 1) {
                // Asking for the next question while a sequential exercise is in progress returns
                // the same sequence, now on its next question, which the second pass reads through
                // getCurrent.
                assertTrue(sequence == selector.nextQuestion());
            }
        }
    }
}
