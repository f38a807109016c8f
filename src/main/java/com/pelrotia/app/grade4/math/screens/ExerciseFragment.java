/*
 * Runs one exercise screen for a group of questions, in either practice mode or a timed
 * six-question test. The questions themselves live in a WebView that ExerciseWebController drives.
 * The controller reports back through the ExerciseListener callbacks, chiefly onExerciseLoaded and
 * onAnswerChecked. Setup happens in onViewCreated: it binds views, places the lesson and
 * calculator fragments, builds the controller and attaches listeners. On the first onResume a
 * delayed countdown is posted, and onCountDownFinished resets the test tallies and loads the first
 * question. In test mode each Next press advances questionCount until showResults hands the
 * tallies to ResultFragment. Most lifecycle methods do nothing when the exercise group is null.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.ReadyPopupActivity;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;
import com.pelrotia.app.grade4.math.util.questions.ExerciseListener;
import com.pelrotia.app.grade4.math.util.questions.ExerciseWebController;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.BlackboardFragment;
import com.pelrotia.app.grade4.math.widget.CalculatorFragment;
import com.pelrotia.app.grade4.math.widget.CountDownView;
import com.pelrotia.app.grade4.math.widget.ExerciseInfoLayout;
import com.pelrotia.app.grade4.math.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.grade4.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade4.math.widget.ItoochImageView;
import com.pelrotia.app.grade4.math.widget.Panel;
import com.pelrotia.app.grade4.math.widget.PowerUpsLayout;
import com.pelrotia.app.grade4.math.widget.TimerView;

/**
 * Registers itself with many sources at once: view clicks, global layout changes, the countdown,
 * the banner, the tutorial and the web controller all call back into this one object. Teardown of
 * these links is split between detachListeners and onDestroy.
 */
public class ExerciseFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        TutorialFragment.TutorialListener, BannerAds.BannerListener, ExerciseListener, CountDownView.CountDownListener {
    private static final String TAG = ExerciseFragment.class.getName();
    /**
     * Posts the delayed next-button re-enable and the delayed game start. pauseTimers drops every
     * pending post, and onDestroy sets the handler to null, so code that posts checks it for null
     * first.
     */
    private transient Handler handler;
    private TextView testButtonLabel;
    private View overlayView;
    private ImageViewColorFilter nextButton;
    private ImageViewColorFilter calculatorButton;
    private ImageViewColorFilter blackboardButton;
    private ImageViewColorFilter backButton;
    private View lessonHandle;
    private LessonFragment lessonFragment;
    private Preferences preferences;
    private long playerId;
    private WebView webView;
    ExerciseWebController webController;
    private BannerAds adsManager;
    private BlackboardFragment overlayFragment;
    private ExpandableBannerLinearLayout adsBanner;
    /**
     * Player level read from the stored progress record in onViewCreated, passed to
     * imageView.showPoints when Next is pressed.
     */
    int progress;
    EditText answerField;
    EditText hiddenInput;
    PowerUpsLayout powerUpsLayout;
    private View exerciseLayout;
    View calculatorView;
    private Group exercise;
    private Progress exerciseRecord;
    private boolean skipped;
    private ExerciseInfoLayout infoLayout;
    ImageView tickerImage;
    private ImageView onOffImage;
    private CountDownView countDown;
    TextView questionCounter;
    private TimerView timer;
    private TextView takeTestView;
    private View toolbar;
    private View powerUpsButton;
    private String playerName = null;
    /**
     * Chosen by newInstance, then flipped by restartExercise; selects timer, counter and scoring
     * behaviour throughout.
     */
    boolean testMode = false;
    /**
     * Number of test questions shown so far, from 0 up to 6. nextQuestion increments it before
     * each test question, and a call made once it has reached 6 shows the results instead.
     */
    int questionCount = 0;
    /**
     * Sum, in milliseconds, of the time left on the timer at each correct test answer.
     */
    long totalTimeLeft = 0;
    int correctCount = 0;
    /**
     * Sum of the time limits of every test question whose timer was started, so ResultFragment
     * gets both the time left and the time given.
     */
    long extraTime = 0;
    private Panel topPanel = null;
    private TutorialFragment tutorialFragment = null;
    private ResetClickRunnable resetClickTask = new ResetClickRunnable();
    /**
     * True until the first onResume. restartExercise leaves the countdown alone while it is set,
     * because onResume posts the game start itself.
     */
    boolean firstResume = true;
    /**
     * While true, onViewClicked ignores every button except the calculator, and onBannerHidden
     * keeps the drawer handle hidden.
     */
    boolean lessonHidden = false;
    /**
     * Height in pixels by which the visible window shrank when the soft keyboard appeared,
     * measured in onGlobalLayout and reused to scroll the page back down.
     */
    private int keyboardHeight = 0;
    /**
     * Keyboard tracking state. UNKNOWN means onGlobalLayout ignores layout changes.
     * onKeyboardShown sets HIDDEN to arm detection, the next large shrink moves it to SHOWN, and
     * hideKeyboard returns it to UNKNOWN.
     */
    private int keyboardState = KEYBOARD_STATUS_UNKNOWN;
    private static final int KEYBOARD_STATUS_UNKNOWN = -1;
    private static final int KEYBOARD_STATUS_HIDDEN = 0;
    private static final int KEYBOARD_STATUS_SHOWN = 1;
    private int calculatorState = CALCULATOR_STATE_HIDDEN;
    private static final int CALCULATOR_STATE_HIDDEN = 0;
    private static final int CALCULATOR_STATE_SHOWN = 1;

    /**
     * The three receivers are registered in onCreate and unregistered in onDestroy, both only when
     * an exercise group is set.
     */
    private BroadcastReceiver blackboardReceiver;
    private BroadcastReceiver calculatorReceiver;
    private final BroadcastReceiver calculatorModeReceiver;

    /**
     * Receivers are built here with a reference to this fragment. The no-argument Handler binds to
     * the looper of the thread constructing the fragment.
     */
    public ExerciseFragment() {
        handler = new Handler();
        calculatorReceiver = new GameTimeReceiver(this);
        blackboardReceiver = new GameRefreshReceiver(this);
        calculatorModeReceiver = new CalculatorReceiver(this);
    }

    /**
     * Closes the calculator if it is showing, then forces the state to hidden whatever
     * toggleCalculator left behind.
     */
    private void resetCalculator() {
        closeCalculatorIfOpen();
        calculatorState = CALCULATOR_STATE_HIDDEN;
    }

    private void closeCalculatorIfOpen() {
        if (calculatorState == CALCULATOR_STATE_SHOWN) {
            toggleCalculator();
        }
    }

    /**
     * Makes no change while the state is hidden. On phones the calculator lives in the top panel,
     * so toggling flips the panel's open state. On tablets it is a floating view that this method
     * shows or hides directly.
     */
    final void toggleCalculator() {
        if (calculatorState == CALCULATOR_STATE_HIDDEN) {
            return;
        }
        // Any speech still reading the question stops before the calculator covers it.
        webController.stopTextToSpeech();
        if (DisplayUtils.isPhone()) {
            calculatorView.setVisibility(View.VISIBLE);
            topPanel.setOpen(!topPanel.isOpen(), true);
        } else {
            if (calculatorView.getVisibility() == View.VISIBLE) {
                calculatorView.setVisibility(View.INVISIBLE);
                hideCalculator();
            } else {
                // tablet
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) calculatorView.getLayoutParams();
                Point size = DisplayUtils.getDisplaySize(getActivity());
                // Anchors the calculator 20dp in from the bottom-right corner. Example: a 1280x800
                // display, a 300x400 view and 20dp = 40px give topMargin 800-400-40 = 360 and
                // leftMargin 1280-300-40 = 940.
                lp.topMargin = size.y - calculatorView.getHeight() - DisplayUtils.dpToPx(20);
                lp.leftMargin = size.x - calculatorView.getWidth() - DisplayUtils.dpToPx(20);
                calculatorView.setVisibility(View.VISIBLE);
                // Needed so the changed margins take effect on the next layout pass.
                calculatorView.requestLayout();
                showCalculator();
            }
        }
    }

    /**
     * Hides the lesson so that only the calculator button stays active, and re-enables that
     * button, which onViewClicked disabled on the tap that opened it.
     */
    final void showCalculator() {
        AnalyticsHelper.sendScreenView(getActivity(), "Calculator");
        setLessonHidden(true);
        calculatorButton.setClickable(true);
        int oldState = calculatorState;
        calculatorState = CALCULATOR_STATE_SHOWN;
        if (oldState == CALCULATOR_STATE_HIDDEN) {
            resetCalculator();
        }
    }

    /**
     * Counterpart of showCalculator: restores the lesson and the button, and makes the calculator
     * view and the top panel invisible if they are bound.
     */
    final void hideCalculator() {
        setLessonHidden(false);
        calculatorButton.setClickable(true);
        if (calculatorView != null) {
            calculatorView.setVisibility(View.INVISIBLE);
        }
        if (topPanel != null) {
            topPanel.setVisibility(View.INVISIBLE);
        }
        calculatorState = KEYBOARD_STATUS_UNKNOWN;
    }
    
    /**
     * Keeps the group in a field rather than in fragment arguments. An instance created through
     * the no-argument constructor alone has a null group, and the lifecycle methods then skip
     * their work.
     */
    public static BaseFragment newInstance(Group chapter) {
        ExerciseFragment f = new ExerciseFragment();
        f.exercise = chapter;
        return f;
    }

    /**
     * The mode set here is applied by restartExercise in onViewCreated.
     */
    public static BaseFragment newInstance(Group chapter, boolean testMode) {
        ExerciseFragment f = (ExerciseFragment)newInstance(chapter);
        f.testMode = testMode;
        return f;
    }

    /**
     * Gives a new LessonFragment the exercise group and puts it in lesson_frame, replacing
     * whatever was there.
     */
    private void loadLesson(Group chapter) {
        lessonFragment = new LessonFragment();
        lessonFragment.setChapter(exercise);
        getFragmentManager().beginTransaction()
            .replace(R.id.lesson_frame, lessonFragment)
            .commit();
    }
    /**
     * Also disables the lesson drawer while hidden. On non-tablets with a visible banner the
     * drawer handle stays gone even when the lesson is shown again; onBannerHidden brings it back.
     */
    void setLessonHidden(boolean hidden) {
        lessonHidden = hidden;
        lessonHandle.setVisibility(hidden ? View.GONE : View.VISIBLE);
        getNavigationActivity().setLessonDrawerEnabled(!hidden);
        if (adsManager != null) {
            if (!DisplayUtils.isTablet() && adsManager.isBannerVisible()) {
                getNavigationActivity().getDrawerHandle().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the screen for a mode change. Next and power-ups stay unclickable until
     * onCountDownFinished enables them again.
     */
    private void restartExercise(boolean test) {
        powerUpsLayout.refreshAll();
        imageView.hide();
        hideKeyboard();
        webController.cancelLoading();
        webController.stopTextToSpeech();
        testMode = test;
        infoLayout.resetChecker(test);
        nextButton.setClickable(false);
        powerUpsButton.setClickable(false);
        // Before the first resume, onResume's delayed start handles the countdown instead.
        if (!firstResume) {
            if (testMode) {
                startCountdown();
            } else {
                stopCountdown();
            }
        }
    }

    /**
     * With skip true (the SWITCH power-up) the question is replaced without stopping the timer or
     * counting toward the six test questions. onExerciseLoaded also reads skipped so that it
     * doesn't restart the timer.
     */
    private void nextQuestion(boolean skip) {
        skipped = skip;
        closeCalculatorIfOpen();
        webController.showNextQuestion();
        ContentItemDao contentItemDao = new ContentItemDao(getActivity());
        QuizDao quizDao = new QuizDao(getActivity());
        // Locked groups report a campaign event built from the lesson's quiz; others report a
        // course event for the selected download.
        if (contentItemDao.isLockedById(exercise.getKey())) {
            Lesson lesson = contentItemDao.findByUniqueId(exercise.getKey());
            AnalyticsHelper.sendCampaignEvent(getActivity(), quizDao.getByQuizId(lesson.getImageUrl()), "Questions " + exercise.getName());
        } else {
            AnalyticsHelper.sendCourseEvent(getActivity(), new DownloadDao(getActivity()).findSelected(), "Questions");
        }
        answerField.setText("");
        if (!skip) {
            timer.stop();
            if (testMode) {
                // Trace: after the countdown questionCount is 0, so the first call shows "1/6".
                // The call made after the sixth question finds 6 and shows the results.
                if (questionCount >= 6) {
                    showResults();
                    return;
                }
                questionCount++;
                questionCounter.setText(questionCount + "/6");
                // Only displays the new limit; the timer starts counting in onExerciseLoaded once
                // the question has loaded.
                timer.showTime(webController.getQuestion().getTimeLimitMillis());
            }
        }
        // Ad pacing counts user actions in practice mode only.
        if (adsManager != null && !testMode) {
            adsManager.onUserAction();
        }
    }

    /**
     * Keeps the visible field and the page's free-answer value in step.
     */
    private void setAnswer(String answer) {
        answerField.setText(answer);
        webController.setFreeAnswerValue(answer);
    }

    /**
     * Needs the fragment's view, so it can only run from onViewCreated onward. The blackboard
     * button is bound only on non-phones and stays null otherwise. The overlay view comes from the
     * activity, not from this fragment's layout.
     */
    private void bindViews() {
        toolbar = getView().findViewById(R.id.bar);
        infoLayout = (ExerciseInfoLayout)getView().findViewById(R.id.imageViewTopBtnFrame);
        powerUpsLayout = (PowerUpsLayout)getView().findViewById(R.id.powerUpsLayout);
        powerUpsButton = getView().findViewById(R.id.powerUps);
        takeTestView = (TextView)getView().findViewById(R.id.takeTheTest);
        countDown = (CountDownView)getView().findViewById(R.id.textViewCountdown);
        webView = (WebView)getView().findViewById(R.id.webViewExercice);
         questionCounter = (TextView)getView().findViewById(R.id.textViewTestQuestionNb);
         tickerImage = (ImageView)getView().findViewById(R.id.imageViewTicker1);
         timer = (TimerView)getView().findViewById(R.id.textViewTimeLeft);
         exerciseLayout = getView().findViewById(R.id.exerciceLayout);
         onOffImage = (ImageView)getView().findViewById(R.id.imageViewOnOff);
         testButtonLabel = (TextView)getView().findViewById(R.id.textViewChapterTitle);
         questionCounter = (TextView)getView().findViewById(R.id.textViewTestQuestionNb);

        backButton = (ImageViewColorFilter)getView().findViewById(R.id.imageButtonBack);
        answerField = (EditText)getView().findViewById(R.id.decimalEditText);
        hiddenInput = (EditText)getView().findViewById(R.id.editTextHack);
        nextButton = (ImageViewColorFilter)getView().findViewById(R.id.imageButtonNext);
        calculatorButton = (ImageViewColorFilter)getView().findViewById(R.id.imageButtonCalculator);
        if (!DisplayUtils.isPhone()) {
            blackboardButton = (ImageViewColorFilter)getView().findViewById(R.id.imageButtonBlackBoard);
        }

        topPanel = (Panel)getView().findViewById(R.id.topPanel);
        overlayView = getNavigationActivity().findViewById(R.id.exercice_overlay);
        calculatorView = getView().findViewById(R.id.calculatorContainer);
        lessonHandle = getView().findViewById(R.id.lessonHandle);
        adsBanner = (ExpandableBannerLinearLayout)getView().findViewById(R.id.adsLayout);
    }

    /**
     * Views that weren't found are skipped. Most helper listeners receive this fragment so they
     * can call back into it.
     */
    private void setListeners() {
        exerciseLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        countDown.setOnCountDownDelegate(this);

          View[] viewsList = { powerUpsButton, backButton, nextButton, calculatorButton, onOffImage, takeTestView };
        for (View v : viewsList) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (blackboardButton != null) {
            blackboardButton.setOnClickListener(this);
        }
        onOffImage.setOnTouchListener(new GameInputCallback(this));
        if (topPanel != null) {
            topPanel.setOnPanelListener(new PanelStateListener(this));
        }
        questionCounter.setOnClickListener(new ShowPanelClickListener(this));

        answerField.setOnKeyListener(new ConsumeKeyListener(this));
        hiddenInput.addTextChangedListener(new AnswerTextWatcher(this));
        webView.setOnTouchListener(new TouchBlockListener(this));
    }

    /**
     * Hides the web view while the countdown runs, which also makes the Next button do nothing
     * until the view is visible again.
     */
    final void startCountdown() {
        SoundPlayer.playSound(getActivity(), R.raw.go);
        webView.setVisibility(View.INVISIBLE);
        webController.waitForExerciseLoading(false);
        countDown.setRunning(true);
    }

    final void stopCountdown() {
        timer.stop();
        webView.setVisibility(View.INVISIBLE);
        webController.waitForExerciseLoading(false);
        countDown.setRunning(false);
    }

    /**
     * The counter, toolbar, power-ups button and timer are shown only in test mode.
     */
    private void applyPowerUpsVisibility() {
        int visibility;
        if (testMode) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        questionCounter.setVisibility(visibility);
        toolbar.setVisibility(visibility);
        powerUpsButton.setVisibility(visibility);
        timer.setVisibility(visibility);
        infoLayout.setInfoHidden(testMode);
        // Without the power-ups feature, the toolbar is removed and the timer and counter are
        // stretched over two button backgrounds and centred there, by adding rules to their
        // existing layout params.
        if (!FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.POWER_UPS_ENABLED)) {
            powerUpsButton.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)timer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg3);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg3);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg3);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg3);
            timer.setGravity(Gravity.CENTER);

            layoutParams = (RelativeLayout.LayoutParams)questionCounter.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg2);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg2);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg2);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg2);
            questionCounter.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Debounces Next: the button comes back after 1000 ms via ResetClickRunnable. The null check
     * covers calls after onDestroy has cleared the handler.
     */
    private void disableNextButton() {
         nextButton.setClickable(false);
        if (handler != null) {
             handler.postDelayed(resetClickTask, 1000);
        }
    }

    /**
     * Starts the game 500 ms after the first resume.
     */
    private void startDelayedCountdown() {
         handler.postDelayed(new GameStartRunnable(this), 500);
    }

    /**
     * Pausing first drops pending handler posts so no delayed re-enable or start fires behind the
     * results page.
     */
    private void showResults() {
        pauseTimers();
        BaseFragment result = ResultFragment.newInstance(exercise, correctCount, totalTimeLeft, extraTime);
        getNavigationActivity().showFragmentAppear(result);
    }

    /**
     * If the keyboard had been measured as shown, the page is scrolled back down by the same
     * height and the hidden input stops taking focus. State goes to UNKNOWN, so onGlobalLayout
     * stops tracking. The hide requests to the controller and the input method manager are sent in
     * every case.
     */
    private void hideKeyboard() {
        if ((keyboardState == KEYBOARD_STATUS_SHOWN) && (keyboardHeight > 0)) {
            keyboardState = KEYBOARD_STATUS_UNKNOWN;
            hiddenInput.setFocusable(false);
            hiddenInput.setFocusableInTouchMode(false);
            webController.scrollDownToAnswerField(keyboardHeight);
        }
        webController.closeKeyboard();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * Creates the BlackboardFragment once, in the activity's overlay container, and afterwards
     * only flips the overlay between VISIBLE and GONE, hiding the lesson while it shows.
     */
    final void toggleBlackboard() {
        webController.stopTextToSpeech();
        if (overlayFragment == null) {
            overlayFragment = new BlackboardFragment();
                       getFragmentManager().beginTransaction()
                .replace(R.id.exercice_overlay, overlayFragment).commit();
        }
        if (overlayView != null) {
            if (overlayView.getVisibility() != View.VISIBLE) {
                setLessonHidden(true);
                overlayView.setVisibility(View.VISIBLE);
                AnalyticsHelper.sendScreenView(getActivity(), "Blackboard");
            } else {
                setLessonHidden(false);
                overlayView.setVisibility(View.GONE);
            }
        }
    }

    @Override protected ItoochImageView.Mode getImageMode() {
        return ItoochImageView.Mode.ALL;
    }

    /**
     * While the lesson is hidden (calculator, blackboard or tutorial open) only the calculator
     * button is handled, so an open blackboard is closed through onUpdate rather than by its
     * button.
     */
    @Override public void onViewClicked(View v) {
        if (lessonHidden && (v.getId() != R.id.imageButtonCalculator)) {
            return;
        }
        switch (v.getId()) {
            case R.id.imageButtonBack:
                SoundPlayer.playSound(getActivity(), R.raw.click);
                onUpdate();
                break;
            case R.id.imageViewOnOff:
            // Both controls switch between practice and test, restarting the exercise in the other
            // mode.
            case R.id.takeTheTest:
                SoundPlayer.playSound(getActivity(), R.raw.click);
                restartExercise(!testMode);
                break;
            case R.id.powerUps:
                SoundPlayer.playSound(getActivity(), R.raw.click);
                powerUpsLayout.toggle();
                break;
            case R.id.imageButtonNext:
                SoundPlayer.playSound(getActivity(), R.raw.craie);
                // Ignored during a countdown, because start and stop both make the web view
                // invisible.
                if (webView.getVisibility() == View.VISIBLE) {
                    imageView.hide();
                    imageView.showPoints(progress, false);
                    disableNextButton();
                    nextQuestion(false);
                }
                break;
            case R.id.imageButtonCalculator:
                SoundPlayer.playSound(getActivity(), R.raw.click);
                // Disabled until showCalculator or hideCalculator re-enables it, so a second tap
                // can't toggle twice.
                v.setClickable(false);
                toggleCalculator();
                break;
            case R.id.imageButtonBlackBoard:
                SoundPlayer.playSound(getActivity(), R.raw.click);
                toggleBlackboard();
                break;
            default:
                break;
        }
    }

    /**
     * Calculator use is limited to text-input questions. For any other kind the calculator is
     * closed and its state reset.
     */
    @Override public void onExerciseLoaded(Exercise e, Question q) {
        disableNextButton();
        calculatorButton.setClickable(q.isTextInput());
        calculatorButton.setVisibility(q.isTextInput() ? View.VISIBLE : View.GONE);
        if (!q.isTextInput()) {
            resetCalculator();
        } else {
            calculatorState = KEYBOARD_STATUS_UNKNOWN;
        }
        if (testMode) {
            // A question brought by SWITCH keeps the running timer. Otherwise each limit is
            // started and added to extraTime; for example limits of 30000 and 45000 ms give 75000.
            if (!skipped) {
                int millis = webController.getQuestion().getTimeLimitMillis();
                extraTime += millis;
                timer.start(millis);
            }
        }
        powerUpsLayout.setExercise(q, questionCount);
    }

    /**
     * Starts a fresh run: the tallies go to zero before the first question loads, then Next and
     * power-ups become usable.
     */
    @Override public void onCountDownFinished(CountDownView view) {
        applyPowerUpsVisibility();
        totalTimeLeft = 0;
        correctCount = 0;
        questionCount = 0;
        extraTime = 0;
        webController.cancelLoading();
        nextQuestion(false);
        powerUpsButton.setClickable(true);
        nextButton.setClickable(true);
    }

    /**
     * SWITCH skips to another question, and JOKER fills in the question's input prefix as the
     * answer when there is one, otherwise it lets the controller apply its own joker.
     */
    @Override public void onPowerUpUsed(CountDownView view, PowerUpManager.PowerUp powerUp) {
        switch (powerUp) {
            // Stopping the timer freezes the time left for this question. A right answer then adds
            // it to totalTimeLeft.
            case TIME:
                timer.stop();
                timer.applyInactiveColor();
                break;
            case SWITCH:
                nextQuestion(true);
                break;
            case JOKER:
                if (!webController.getQuestion().getInputPrefix().isEmpty()) {
                    setAnswer(webController.getQuestion().getInputPrefix());
                } else {
                    webController.useJoker();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Example: "12.0" becomes "12" while "12.5" is kept. The calculator is then toggled closed.
     */
    public void onCalculatorResult(String result) {
        // drop a trailing ".0" from whole-number results
        setAnswer(result.endsWith(".0") ? result.substring(0, result.indexOf('.')) : result);
        toggleCalculator();
    }

    /**
     * Each answer hides the keyboard, collapses power-ups and shows a cheer and a sound. Scoring
     * then depends on the mode.
     */
    @Override public void onAnswerChecked(boolean correct) {
        hideKeyboard();
        powerUpsLayout.collapse();
        imageView.hide();
        imageView.showRandomCheer(correct);
        SoundPlayer.playSound(getActivity(), correct ? R.raw.win : R.raw.loose);
        if (testMode) {
            timer.stop();
            // A correct answer adds to correctCount in a test, and to the stored score in practice.
            // Only here does a question's time left count toward totalTimeLeft, once.
            if (correct) {
                totalTimeLeft += timer.getRemainingTime();
                correctCount++;
            }
        } else {
            if (correct) {
                // Each correct practice answer adds 3 points and saves the record at once, so the
                // points survive leaving the screen.
                int score = exerciseRecord.getScore() + 3;
                UserProgressDao dao = new UserProgressDao(getActivity());
                exerciseRecord.setScore(score);
                exerciseRecord.setElapsed(playerId);
                dao.update(exerciseRecord);
                infoLayout.setPointsText(exerciseRecord.getScore());
            }
            if (infoLayout.advanceChecker(correct)) {
                // The category flag defaults to true and is cleared straight after reading, so
                // ReadyPopupActivity opens at most once per category. Its result arrives in
                // onActivityResult.
                boolean showTutorial = preferences.getFlag(exercise.getCategoryKey(), true);
                preferences.setFlag(exercise.getCategoryKey(), false);
                if (showTutorial) {
                    Intent intent = new Intent(getActivity(), ReadyPopupActivity.class);
                    startActivityForResult(intent, 23948);
                    getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
                }
            }
        }
    }

    /**
     * Every touch hides the keyboard. With an expanded banner, a touch on or beyond its edges
     * collapses it and returns false, as does a touch inside it that misses its children. In every
     * other case the method returns true.
     */
    @Override public boolean handleTouch(MotionEvent e) {
        super.handleTouch(e);
        hideKeyboard();
        if (adsManager != null) {
            boolean result = true;
            if (adsBanner.isExpanded()) {
                int x = Math.round(e.getX());
                int y = Math.round(e.getY());
                if ((x <= adsBanner.getLeft()) || (x >= adsBanner.getRight()) || (y <= adsBanner.getTopPosition()) || (y >= adsBanner.getBottomPosition())) {
                    adsBanner.toggle();
                    result = false;
                } else if (!adsBanner.isTouchOnChild(e)) {
                    result = false;
                }
            }
            return result;
        }
        return true;
    }

    /**
     * Opens feedback with the current question's image, or none if no question is loaded, and
     * returns the message unchanged.
     */
    @Override public String onSaved(String message) {
        String imageFilePath = null;
        if (webController.getQuestion() != null) {
            imageFilePath = webController.getQuestion().getImageUrl();
        }
        FeedbackActivity.startFeedback(getActivity(), message, imageFilePath);
        return message;
    }

    /**
     * Removes every pending handler post, including the next-button re-enable and the delayed game
     * start.
     */
    public void pauseTimers() {
        timer.stop();
        handler.removeCallbacksAndMessages(null);
        countDown.pause();
    }

    /**
     * Undoes setListeners. The JELLY_BEAN branch uses the newer removal method where it exists and
     * the older name below that level.
     */
    @SuppressLint("NewApi") public void detachListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            exerciseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            exerciseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        onOffImage.setOnTouchListener(null);
        if  (topPanel != null) {
            topPanel.setOnPanelListener(null);
        }
        webView.setOnKeyListener(null);
        webView.setOnTouchListener(null);
        answerField.setOnKeyListener(null);
        countDown.setOnCountDownDelegate(null);
         View[] views = { powerUpsButton, backButton, nextButton, calculatorButton, onOffImage, takeTestView };
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(null);
            }
        }
        if (blackboardButton != null) {
            blackboardButton.setOnClickListener(null);
        }
    }

    /**
     * Setting the hidden input's text fires its AnswerTextWatcher.
     */
    @Override public void onFreeAnswerSubmitted(String answer) {
        hiddenInput.setText(answer);
    }

    /**
     * Arms keyboard detection by setting HIDDEN; onGlobalLayout then records the height once the
     * window shrinks. The hidden input takes focus with the cursor at the end before the keyboard
     * is forced up.
     */
    @Override public void onKeyboardShown() {
        keyboardState = KEYBOARD_STATUS_HIDDEN;
         hiddenInput.setFocusable(true);
         hiddenInput.setFocusableInTouchMode(true);
         hiddenInput.requestFocus();
         hiddenInput.setSelection(hiddenInput.getText().length());
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
         imm.showSoftInput(hiddenInput, InputMethodManager.SHOW_FORCED);
    }

    @Override public void onKeyboardHidden() {
        hideKeyboard();
    }

    /**
     * Back handling closes one layer at a time: an open blackboard, then the calculator. A showing
     * tutorial is finished, and the flow then falls through to leaving the screen. Leaving in test
     * mode with ads shows an interstitial, then timers are paused and the group's page opens.
     */
    @Override public void onUpdate() {
        if (TutorialFragment.isShowing) {
            tutorialFragment.finishTutorial();
        } else {
            if (overlayView.getVisibility() == View.VISIBLE) {
                toggleBlackboard();
                return;
            }
            if (calculatorView.getVisibility() == View.VISIBLE || topPanel != null && topPanel.isOpen()) {
                toggleCalculator();
                return;
            }
        }
        if (testMode && adsManager != null) {
            BannerAds.showInterstitial(getActivity());
        }
        pauseTimers();
        getNavigationActivity().showPage(exercise.getKey());
    }

    @Override public void onNumericKeyboardShown() {
        answerField.requestFocus();
    }

    /**
     * On phones the drawer handle is hidden while a banner shows.
     */
    @Override public void onBannerShown() {
        if (!DisplayUtils.isTablet()) {
            getNavigationActivity().getDrawerHandle().setVisibility(View.GONE);
        }
    }

    /**
     * Restores the handle only when the lesson is not hidden, matching setLessonHidden.
     */
    @Override public void onBannerHidden() {
        if (!DisplayUtils.isTablet() && !lessonHidden) {
            getNavigationActivity().getDrawerHandle().setVisibility(View.VISIBLE);
        }
    }

    @Override public void onTutorialStarted() {
        setLessonHidden(true);
    }

    @Override public void onTutorialFinished() {
        setLessonHidden(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must match the request code passed to startActivityForResult in onAnswerChecked. RESULT_OK
        // switches the exercise into test mode.
        if ((requestCode == 23948) && (resultCode == Activity.RESULT_OK)) {
            restartExercise(true);
        }
    }

    /**
     * The controller learns about a hardware keyboard before the superclass processes the change.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        webController.setHardKeyboard(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Player id and uid from preferences are read here; onViewCreated uses them to load the
     * progress record.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((exercise != null)) {
            setHelpTopic(getString(R.string.exercice_activty));
            preferences = Preferences.getInstance(getActivity());
            playerId = preferences.getLong("player_id");
            playerName = preferences.getSelectedUid();
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_ASKED, calculatorReceiver);
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.BLACKBOARD_ASKED, blackboardReceiver);
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_MODE_CHANGED, calculatorModeReceiver);
        }
    }

    /**
     * Inflates the exercise layout without attaching it; the framework attaches the returned view.
     */
    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_exercice, container, false);
    }

    /**
     * Releases the web controller and drops references. This runs after onDestroyView, which still
     * needs the views and the handler.
     */
    @Override public void onDestroy() {
        if ((exercise == null)) {
            super.onDestroy();
            return ;
        }
        BroadcastHelper.unregister(getActivity(), calculatorReceiver);
        BroadcastHelper.unregister(getActivity(), blackboardReceiver);
        BroadcastHelper.unregister(getActivity(), calculatorModeReceiver);
        calculatorReceiver = null;
        blackboardReceiver = null;
        resetClickTask = null;
        handler = null;
        preferences = null;
        webController.release();
        webController = null;
        exerciseRecord = null;
        exercise = null;
        playerName = null;
        webView = null;
        answerField = null;
        hiddenInput = null;
        countDown = null;
        questionCounter = null;
        tickerImage = null;
        timer = null;
        testButtonLabel = null;
        nextButton = null;
        exerciseLayout = null;
        super.onDestroy();
    }

    /**
     * Stops timers, detaches listeners and destroys the ads before the view goes away.
     */
    @Override public void onDestroyView() {
        if (exercise != null) {
            pauseTimers();
            detachListeners();
            webView.setWebViewClient(null);
            if (adsManager != null) {
                adsManager.destroy();
            }
        }
        super.onDestroyView();
    }

    /**
     * Works only while tracking is armed. Example: root height 1920 and a visible frame 1000 tall
     * give heightDiff 920, which is more than 1920/8 = 240, so the keyboard counts as shown and
     * the page scrolls up by 920. A later diff at or below 240 scrolls back through hideKeyboard.
     */
    @Override public void onGlobalLayout() {
        if (keyboardState == KEYBOARD_STATUS_HIDDEN || keyboardState == KEYBOARD_STATUS_SHOWN) {
            Rect r = new Rect();
            exerciseLayout.getWindowVisibleDisplayFrame(r);

            int screenHeight = exerciseLayout.getRootView().getHeight();
            int heightDiff = screenHeight - (r.bottom - r.top);
            boolean visible = heightDiff > screenHeight / 8;
            if (visible && keyboardState == KEYBOARD_STATUS_HIDDEN) {
                keyboardState = KEYBOARD_STATUS_SHOWN;
                keyboardHeight = heightDiff;
                webController.scrollUpToAnswerField(keyboardHeight);
            } else if (!visible && keyboardState == KEYBOARD_STATUS_SHOWN) {
                if (keyboardHeight > 0) {
                    hideKeyboard();
                }
            }
        }
    }

    /**
     * Keyboard and speech are stopped whenever the screen leaves the foreground.
     */
    @Override public void onPause() {
        super.onPause();
        if (exercise == null) {
            return;
        }
         hideKeyboard();
        webController.stopTextToSpeech();
         if (adsManager != null) {
             adsManager.onPause();
        }
    }

    /**
     * The countdown is started on the first resume only; ad connectivity is registered on every
     * resume.
     */
    @Override public void onResume() {
        super.onResume();
        if (exercise == null) {
            return;
        }
        if (firstResume) {
            firstResume = false;
            startDelayedCountdown();
        }
        if (adsManager != null) {
            adsManager.registerConnectivity();
        }
    }

    /**
     * Order matters here. The progress record must exist before the points text is set, and views
     * must be bound before any of them are touched. The web controller must exist before
     * restartExercise and setListeners use it. Because restartExercise runs before the first
     * resume, it doesn't start the countdown.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (exercise != null) {
        lessonHidden = false;
            UserProgressDao dao = new UserProgressDao(getActivity());
            exerciseRecord = dao.findOrCreateProgress(playerId, playerName);
            progress = exerciseRecord.getLevel();
            bindViews();
        getFragmentManager().beginTransaction()
                    .replace(R.id.calculatorContainer, new CalculatorFragment()).commit();
        calculatorView.setVisibility(View.INVISIBLE);
        calculatorButton.setVisibility(View.INVISIBLE);
        // The no-suggestions flag is added to whatever input type each field already has.
        answerField.setInputType(answerField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hiddenInput.setInputType(hiddenInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            infoLayout.setPointsText(exerciseRecord.getScore());
        testButtonLabel.setText(exercise.getName());

         loadLesson(exercise);
        webView = (WebView)getView().findViewById(R.id.webViewExercice);
            webController = new ExerciseWebController(this, webView, exercise);
        webController.initHtmlEngine();
        webController.setExerciseListener(this);
            restartExercise(testMode);
           applyPowerUpsVisibility();
        setListeners();
            // The tutorial is placed only when preferences ask for it; its listener hides and
            // restores the lesson.
            if (preferences.shouldShowTutorial()) {
            tutorialFragment = new TutorialFragment();
                tutorialFragment.setTutorialListener(this);
                getFragmentManager().beginTransaction()
                    .replace(R.id.tutorialLayout, tutorialFragment)
                    .commit();
            }
            if (BannerAds.shouldShowAds(getActivity())) {
                adsManager = new BannerAds(getActivity(), adsBanner);
                adsManager.setListener(this);
                // On tablets the web view's bottom margin grows by the banner height.
                if (DisplayUtils.isTablet()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                    params.bottomMargin = adsManager.getBannerHeight();
                }
            }
        }
    }

    /**
     * Posted by disableNextButton. The null check covers runs after onDestroy has cleared the
     * button.
     */
    private class ResetClickRunnable implements Runnable {
        @Override public void run() {
            if (nextButton != null) {
                nextButton.setClickable(true);
            }
        }
    }
}
