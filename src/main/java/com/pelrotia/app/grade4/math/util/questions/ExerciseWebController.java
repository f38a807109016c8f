/*
 * Drives an HTML exercise page inside a WebView and links it to the native keyboard, audio, speech
 * and modal screens. Native code reaches the page by loading javascript: URLs, and the page
 * answers by navigating to custom-scheme URLs that LinkHandler intercepts. The expected order is
 * the constructor, which registers four receivers and an Enter key listener, then initHtmlEngine,
 * then showNextQuestion for each question, then release. The exercise and question fields set by
 * showNextQuestion are shared by answer checking, speech and modals, and a null webView marks a
 * released controller.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.ImageDisplayerActivity;
import com.pelrotia.app.grade4.math.ModalActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.AudioPlayer;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.FileUtil;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SpeechSynthesizer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ExerciseWebController extends WebViewClient {
    private static final String TAG = ExerciseWebController.class.getName();
    private QuestionSelector dataLoader;
    private DecimalKeyboard keyboard;
    private AudioPlayer audioPlayer;
    private ExerciseListener listener;
    private SpeechSynthesizer speechSynthesizer;

    private Fragment fragment;
    /**
     * Package-private so that EnterKeyListener and the receivers can call loadUrl on it; release
     * sets it to null.
     */
    WebView webView;

    /**
     * Set by buildExerciseJson and null until the first showNextQuestion, so handlers that read it
     * need a question loaded first.
     */
    private Exercise exercise;
    private Question question;
    /**
     * Supplies the items for the question selector and the category key passed to the hint and
     * solution screens.
     */
    private Group sessionStore;

    private final BroadcastReceiver speechFinishedReceiver;
    private BroadcastReceiver textSizeReceiver;
    private final BroadcastReceiver speechToggleReceiver;
    private final BroadcastReceiver timerEndReceiver;

    public ExerciseWebController(Fragment fragment, WebView webView, Group sessionStore) {
        this.fragment = fragment;
        this.webView = webView;
        this.sessionStore = sessionStore;

        this.dataLoader = new QuestionSelector(fragment.getActivity(), sessionStore.getItems(fragment.getActivity()));
        this.keyboard = new DecimalKeyboard(fragment, R.id.keyboardview, R.id.decimalEditText, this);
        this.audioPlayer = new AudioPlayer(fragment.getActivity(), webView);
        this.speechSynthesizer = new SpeechSynthesizer(fragment.getActivity());
        speechFinishedReceiver = new SpeechFinishedReceiver(this);
        textSizeReceiver = new TextSizeReceiver(this);
        speechToggleReceiver = new SpeechToggleReceiver(this);
        timerEndReceiver = new TimerEndReceiver(this);
        // Each registration here is matched by an unregister in release; without that, broadcasts
        // would keep reaching this controller.
        BroadcastHelper.register(fragment.getActivity(), BroadcastHelper.AppEvent.TIMER_DID_END, timerEndReceiver);
        BroadcastHelper.register(fragment.getActivity(), BroadcastHelper.AppEvent.TEXT_SIZE_CHANGED, textSizeReceiver);
        BroadcastHelper.register(fragment.getActivity(), BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_ON_CHANGED, speechToggleReceiver);
        BroadcastHelper.register(fragment.getActivity(), BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING, speechFinishedReceiver);

        this.webView.setOnKeyListener(new EnterKeyListener(this));
    }

    private String hardKeyboardFlag(Configuration configuration) {
        // Returns the text "true" or "false", which is spliced into the JavaScript call as a
        // boolean literal.
        return configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? "true" : "false";
    }

    private void showImageZoom(String imageUrl) {
        // A zoom request that arrives within 500 ms of the decimal keyboard's last focus time is
        // ignored.
        if (!isDoubleClick()) {
            hideKeyboard();
            stopTextToSpeech();
            ImageDisplayerActivity.start(fragment.getActivity(), imageUrl);
        }
    }

    /**
     * The answer result goes to the listener through onAnswerChecked. Any speech or audio still
     * playing is stopped once the answer is judged.
     */
    private void handleAnswerResult(boolean answerResult) {
        if (listener != null) {
            listener.onAnswerChecked(answerResult);
        }
        stopTextToSpeech();
    }

    private void speakSection(String id) {
        // Ids come from text-to-speech/ URLs, and an unknown id says nothing. Text-selection
        // questions speak their instructions, the same text ExerciseJson shows instead of the
        // marked-up text, and choices are prefixed with the letters A to D.
        if (id.equals("question")) {
            speechSynthesizer.speak(question.isTextSelection() ? question.getInstructions() : question.getText());
        } else if (id.equals("exercice")) {
            speechSynthesizer.speak(exercise.getText());
        } else if (id.equals("selection")) {
            speechSynthesizer.speak(question.getFileName());
        } else if (id.equals("choice1")) {
            speechSynthesizer.speak("A __ " + question.getChoice1());
        } else if (id.equals("choice2")) {
            speechSynthesizer.speak("B __ " + question.getChoice2());
        } else if (id.equals("choice3")) {
            speechSynthesizer.speak("C __ " + question.getChoice3());
        } else if (id.equals("choice4")) {
            speechSynthesizer.speak("D __ " + question.getChoice4());
        }
    }

    private void checkFreeAnswer(String answerValue) {
        boolean isCorrect = false;
        // An empty answer counts as wrong without calling isCorrect.
        if (answerValue.length() > 0 && question.isCorrect(answerValue)) {
            webView.loadUrl("javascript:markFreeAnswer(true, \"\");");
            isCorrect = true;
        } else {
            // The \\\" in the source gives \" in the string, which the JavaScript double-quoted
            // literal turns back into a plain quote, so the class attribute survives inside the
            // markFreeAnswer argument.
            String correctAnswer = fragment.getResources().getString(R.string.good_answer_is) + " <span class=\\\"selected\\\">" + question.getAnswer() + "</span>";
            webView.loadUrl("javascript:markFreeAnswer(false, \"" + correctAnswer + "\" );");
        }
        handleAnswerResult(isCorrect);
        showSolutionButtonIfNeeded();
    }

    /**
     * Unlike closeKeyboard, this also tells the listener the keyboard is hidden.
     */
    private void hideKeyboard() {
        if (keyboard != null) {
            keyboard.close();
        }
        if (listener != null) {
            listener.onKeyboardHidden();
        }
    }

    public void closeKeyboard() {
        if (keyboard != null) {
            keyboard.close();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setBackgroundColor(0x01000000);
        webView.clearFormData();
        webView.setLayerType(DisplayUtils.layerType, null);

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for every javascript: URL this class loads.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Appends the suffix to the default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " " + fragment.getString(R.string.user_agent_suffix));
        // Only the initial size is set here; onFontSizeChanged applies later changes.
        settings.setDefaultFontSize(Preferences.getInstance(fragment.getActivity()).getFontSize());
    }

    /**
     * Copies every file under the assets folder html/bin into html/ under the files directory,
     * overwriting earlier copies, so that the index.html loaded by initHtmlEngine exists. The
     * first exception is logged and stops the remaining copies.
     */
    private void expandHtmlAssets() {
        AssetManager assetManager = fragment.getActivity().getAssets();

        try {
            String files[] = assetManager.list("html/bin");

            for (String filePath : files) {
                InputStream in = fragment.getActivity().getAssets().open("html/bin/" + filePath);
                //1.1 Creation des folders s'il n'exise pas
                (new File(fragment.getActivity().getFilesDir() + "/html/")).mkdirs();

                File mfile = new File(fragment.getActivity().getFilesDir() + "/html/" + filePath);
                FileOutputStream fos = new FileOutputStream(mfile);
                FileUtil.copy(in, fos);
            }
        } catch (Exception e) {
            Logger.error(TAG, "void expandHtmlAssets()", e);
        }
    }

    private boolean isDoubleClick() {
        final long currentTime = System.currentTimeMillis();
        // Uses the absolute difference; for example, last focus at 1000 ms and now 1400 ms gives
        // 400, which is under 500, so this returns true.
        final long timeDifference = Math.abs(keyboard.getLastFocusTime() - currentTime);
        return timeDifference < 500;
    }

    private String buildExerciseJson() throws IllegalAccessException{
        // Advances the selector and replaces exercise and question before the JSON is built, so
        // every later callback sees the new question. IllegalAccessException is passed up to
        // showNextQuestion, which logs it.
        QuestionSequence sequence = dataLoader.nextQuestion();
        this.exercise = sequence.getSession();
        this.question = sequence.getCurrent();

        ExerciseJson myJson = new ExerciseJson(this.exercise, this.question,
                Preferences.getInstance(fragment.getActivity()).getBaseUrl());

        return myJson.toJson();
    }

    private void showSolutionButtonIfNeeded() {
        // Shown when the question has a non-empty comment or audio URL, the same two values that
        // the solution screen receives.
        if ((question.getComment() != null && !question.getComment().isEmpty()) || (question.getAudioUrl() != null && !question.getAudioUrl().isEmpty())) {
            webView.loadUrl("javascript:showSolutionButton(\"" + FeatureFlags.getLanguage() + "\");");
        }
    }

    final void onFontSizeChanged() {
        int fontSize = Preferences.getInstance(fragment.getActivity()).getFontSize();
        webView.getSettings().setDefaultFontSize(fontSize);
        updateTtsButton();
    }

    final void updateTtsButton() {
        // The null checks make this do nothing once release has cleared webView and the
        // synthesizer.
        if (webView != null && speechSynthesizer != null) {
            if (speechSynthesizer.isReady()) {
                webView.loadUrl("javascript:TextToSpeech.displayButton();");
            } else {
                webView.loadUrl("javascript:TextToSpeech.remove()");
            }
        }
    }

    public void submitFreeAnswer() {
        webView.loadUrl("javascript:submitFreeAnswer();");
    }

    public void scrollUpToAnswerField(int top) {
        // The one-argument form treats the call as coming from the keyboard, so the WebView takes
        // focus.
        scrollUpToAnswerField(top, true);
    }

    public void scrollUpToAnswerField(int top, boolean fromKeyboard) {
        // Passes the WebView's measured height so the page can compute the scroll; the height is 0
        // before layout.
        webView.loadUrl("javascript:scrollToFreeAnswerField('up', " + top + ", " + webView.getMeasuredHeight() + ");");
        if (fromKeyboard) {
            webView.requestFocus();
        }
    }

    public void setHardKeyboard(Configuration configuration) {
        if (webView != null) {   //not yet initialized in some case
            webView.loadUrl("javascript:setHardkeyboard(" + hardKeyboardFlag(configuration) + ");");
        }
    }

    public void setExerciseListener(ExerciseListener listener) {
        this.listener = listener;
    }

    public void setFreeAnswerValue(String value) {
        // String.valueOf turns null into the text "null", and jsStringLiteral escapes quotes and
        // backslashes so they cannot end the literal.
        webView.loadUrl("javascript:setFreeAnswerFieldValue(" + jsStringLiteral(String.valueOf(value)) + ");");
    }

    private static String jsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    public void waitForExerciseLoading(boolean wait) {
        if (webView != null) {
            webView.loadUrl("javascript:waitExerciceFinishLoading(" + String.valueOf(wait) + ");");
        }
    }

    /**
     * Called by TimerEndReceiver when the timer-end broadcast arrives.
     */
    public void onTimeout() {
        webView.loadUrl("javascript:timeout();");
    }

    public void scrollDownToAnswerField(int bottom) {
        webView.loadUrl("javascript:scrollToFreeAnswerField('down', " + bottom + ", " + webView.getMeasuredHeight() + ");");
    }

    public void getAnswerFieldValue() {
        webView.loadUrl("javascript:getAnswerFieldValue();");
    }

    public void useJoker() {
        // Text-input questions have no joker, so nothing is sent for them.
        if (question.isTextSelection()) {
            webView.loadUrl("javascript:jokerTextSelection();");
        } else if (question.isMultipleChoice()) {
            webView.loadUrl("javascript:jokerMultipleChoice();");
        }
    }

    public void cancelLoading() {
        dataLoader.clearCurrent();
    }

    public void initHtmlEngine() {
        try {
            // Assets are copied and settings applied before the page loads, and LinkHandler is set
            // before loadUrl so the page's first custom URLs are intercepted. The audio player is
            // replaced with a new one bound to this WebView.
            expandHtmlAssets();
            configureWebView();
            LinkHandler callback = new LinkHandler();
            audioPlayer = new AudioPlayer(fragment.getActivity(), webView);
            webView.setWebViewClient(callback);
            webView.loadUrl("file://" + fragment.getActivity().getFilesDir() + "/html/index.html");
        } catch (Exception ex) {
            Logger.error(TAG, "error while initializing html engine", ex);
        }
    }

    public void showNextQuestion() {
        try {
            // The JSON is built first, so a failure leaves the page untouched; it is then inserted
            // as an object literal argument, and the previous question's audio and speech are
            // stopped.
            String value = buildExerciseJson();
            waitForExerciseLoading(true);
            webView.loadUrl("javascript:loadExercice(" + value + ");");
            audioPlayer.release();
            stopTextToSpeech();
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "void showNextQuestion()", e);
        }
    }

    public void release() {
        // After this, LinkHandler and SpeechFinishedReceiver see the null webView and do nothing,
        // while methods without that check must not be called.
        audioPlayer.release();
        audioPlayer = null;
        dataLoader.release();
        dataLoader = null;
        webView.setOnKeyListener(null);
        webView = null;
        speechSynthesizer.shutdown();
        speechSynthesizer = null;
        keyboard.release();
        keyboard = null;

        BroadcastHelper.unregister(fragment.getActivity(), speechFinishedReceiver);
        BroadcastHelper.unregister(fragment.getActivity(), speechToggleReceiver);
        BroadcastHelper.unregister(fragment.getActivity(), textSizeReceiver);
        BroadcastHelper.unregister(fragment.getActivity(), timerEndReceiver);
    }

    public Question getQuestion() {
        return question;
    }

    public void stopTextToSpeech() {
        // Stops three channels: the speech buttons on the page, the synthesizer and the audio
        // player. There are no null checks, so this must run before release.
        webView.loadUrl("javascript:TextToSpeech.allOff();");
        speechSynthesizer.stop();
        audioPlayer.stopAll();
    }

    /**
     * The client that initHtmlEngine installs; it turns the page's custom-scheme navigations into
     * native actions.
     */
    class LinkHandler extends WebViewClient {

        private String decodeUrlValue(String value) {
            try {
                // '+' becomes %2b first because URLDecoder reads '+' as a space, so "1+2" stays
                // "1+2" instead of "1 2". If decoding fails, the undecoded value is returned.
                value = URLDecoder.decode(value.replace("+", "%2b"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "Error in decoding url value", e);
            }
            return value;
        }

        private String decodeUrlSuffix(String url, String prefix) {
            return decodeUrlValue(url.substring(prefix.length()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView == null) {
                return;
            }
            setHardKeyboard(fragment.getResources().getConfiguration());

            // The layout hints are only sent when speech synthesis is available.
            if (speechSynthesizer.isReady()) {
                webView.loadUrl("javascript:setLandscape(" + DisplayUtils.isTablet() + ");");
                webView.loadUrl("javascript:TextToSpeech.updateLayout();");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (webView != null) {
                Toast.makeText(fragment.getActivity(), "Error: " + description, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While active, every URL returns true, so the WebView never navigates away from the
            // exercise page; after release it returns false.
            boolean overriden = false;

            if (webView != null) {
                // This first block handles zoom and the answer field, and the chain below it is
                // tested separately for every URL.
                if (url.startsWith("itooch://image/zoom/")) {
                    String imageUrl = decodeUrlSuffix(url, "itooch://image/zoom/");
                    showImageZoom(imageUrl);
                } else if (url.startsWith("itooch://answer-field/") && listener != null) {
                    // Drops the prefix and the final char; for example, a URL ending in
                    // answer-field/12%2C5/ gives 12,5. With no listener the URL is ignored.
                    String value = url.substring("itooch://answer-field/".length(), url.length() - 1);
                    value = decodeUrlValue(value);
                    listener.onFreeAnswerSubmitted(value);
                }

                if (url.startsWith("itooch://question/answer/")) {
                    // The page's answer input is disabled before judging, so the same question
                    // cannot be answered twice.
                    webView.loadUrl("javascript:disableAnswer();");
                    // Exact true or false come from answers the page judged itself. Any other
                    // suffix is a free answer, which has its final char dropped, is decoded and is
                    // judged by checkFreeAnswer.
                    if (url.equals("itooch://question/answer/true")) {
                        handleAnswerResult(true);
                        showSolutionButtonIfNeeded();
                    } else if (url.equals("itooch://question/answer/false")) {
                        handleAnswerResult(false);
                        showSolutionButtonIfNeeded();
                    } else {
                        String value = url.substring("itooch://question/answer/".length(), url.length() - 1);
                        value = decodeUrlValue(value);
                        checkFreeAnswer(value);
                    }
                } else if (url.equals("itooch://keyboard/numeric/show")) {
                    // The edit text is made focusable before the listener hears that the numeric
                    // keyboard is shown.
                    keyboard.setEditTextFocusable(true);
                    if (listener != null) {
                        listener.onNumericKeyboardShown();
                    }
                } else if (url.equals("itooch://keyboard/show")) {
                    if (listener != null) {
                        listener.onKeyboardShown();
                    }
                } else if (url.equals("itooch://keyboard/hide")) {
                    hideKeyboard();
                } else if (url.equals("itooch://loadExercice/finished")) {
                    if (webView.getVisibility() == View.INVISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onExerciseLoaded(exercise, question);
                    }
                    updateTtsButton();
                } else if (url.startsWith("itooch://question/solution")) {
                    stopTextToSpeech();
                    // The solution screen gets the question's comment and audio URL, and the hint
                    // screen below gets the exercise's solution and hint.
                    ModalActivity.showSolution(fragment.getActivity(), sessionStore.getCategoryKey(), question.getComment(), question.getAudioUrl());
                } else if (url.startsWith("itooch://question/hint")) {
                    stopTextToSpeech();
                    ModalActivity.showHint(fragment.getActivity(), sessionStore.getCategoryKey(), exercise.getSolution(), exercise.getHint());
                } else if (url.startsWith("itooch://audio/play")) {
                    String value = decodeUrlSuffix(url, "itooch://audio/play");
                    audioPlayer.play(value);
                } else if (url.startsWith("itooch://audio/pause")) {
                    String value = decodeUrlSuffix(url, "itooch://audio/pause");
                    audioPlayer.pause(value);
                } else if (url.startsWith("itooch://audio/seek/")) {
                    try {
                        String value = decodeUrlSuffix(url, "itooch://audio/seek/");
                        // The value is "position|media"; for example, "12.5|a.mp3" seeks a.mp3 to
                        // 12.5. A position that is not a number is logged and ignored.
                        int separatorIndex = value.indexOf("|");
                        String mediaUrl = value.substring(separatorIndex + 1);
                        String position = value.substring(0, separatorIndex);
                        audioPlayer.seek(mediaUrl, Double.parseDouble(position));
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, "Error while parsing position", e);
                    }
                } else if (url.startsWith("itooch://text-to-speech/stop")) {
                    stopTextToSpeech();
                } else if (url.startsWith("itooch://text-to-speech/")) {
                    String id = url.substring("itooch://text-to-speech/".length());
                    speakSection(id);
                }
                overriden = true;
            }
            return overriden;
        }
    }
}
