/*
 * Speaks text through Android TextToSpeech, asking for the "com.google.android.tts" engine and a
 * locale taken from a string resource. The constructor builds the engine and registers two local
 * receivers. Drawer opening stops speech, and entering the foreground reruns initEngine. speak
 * splits text at pause markers, queues a pause clip between pieces, and tags only the last piece
 * with an utterance ID. The listener set in onInit routes that ID to onUtteranceDone. shutdown
 * releases the engine and unregisters both receivers.
 */
package com.pelrotia.app.grade4.math.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizer implements TextToSpeech.OnInitListener {

    private static final String TAG = SpeechSynthesizer.class.getName();
    /**
     * Static, so the install-engine prompt appears at most once per process, across all instances.
     */
    private static boolean installPrompted = false;
    private final Context context;
    private final Locale locale;

    private final BroadcastReceiver drawerReceiver;
    private final BroadcastReceiver foregroundReceiver;

    /**
     * Copies the raw pause clip into the public alarms directory and registers it with addSpeech
     * under PAUSE_FILE_NAME. Speaking that token then plays the clip. Failures are logged and
     * swallowed.
     */
    private void installPauseFile(Context context) {
        try {
            String rootFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_ALARMS).getAbsolutePath();
            String pauseFile =  rootFilePath + File.separator + PAUSE_FILE_NAME;
            Logger.warning(TAG, pauseFile);
            new File(rootFilePath).mkdirs();
            File file = new File(pauseFile);
            FileOutputStream out = new FileOutputStream(file);
            FileUtil.copy(
                    context.getResources().openRawResource(R.raw.tts_pause), out);
            tts.addSpeech(PAUSE_FILE_NAME, pauseFile);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    private final static String PAUSE_FILE_NAME = "F7C6qrzji0Ry";
    private TextToSpeech tts = null;
    /**
     * The ID of the newest tagged utterance, increased once per successful speak call.
     */
    private int utteranceCounter = 0;
    /**
     * Set by |= once any listed engine has the Google name, and never reset to false.
     */
    private boolean hasGoogleEngine = false;

    public SpeechSynthesizer(Context context) {
        super();
        this.context = context;
        this.locale = new Locale(this.context.getString(R.string.speech_synthesis_language));
        initEngine();
        drawerReceiver = new StopSpeechReceiver(this);
        foregroundReceiver = new SpeechInitReceiver(this);
        BroadcastHelper.register(context, BroadcastHelper.AppEvent.DRAWER_OPENING, drawerReceiver);
        BroadcastHelper.register(this.context, BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND, foregroundReceiver);
    }

    final void onUtteranceDone(String utteranceId) {
        // Only the newest utterance counts: after two quick speak calls tagged 1 and 2, the
        // completion of 1 meets a counter of 2 and sends nothing.
        if (Integer.parseInt(utteranceId) == utteranceCounter){
            BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
        }
    }

    private HashMap<String, String> nextUtteranceParams() {
        utteranceCounter ++;
        HashMap<String, String> utteranceParams = new HashMap<>();
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + utteranceCounter);
        return utteranceParams;
    }

    final void initEngine() {
        // With the flag off or on a test device, tts stays null, so isReady is false and speak
        // only broadcasts finished.
        if (FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.SPEECH_SYNTHESIS_ON) && !FeatureFlags.isTestDevice()) {
            // On the first call tts is null and the language counts as available, so only the
            // missing Google engine triggers the build.
            if (!isLanguageAvailable() || !hasGoogleEngine) {
                if (tts != null) {
                    tts.shutdown();
                }
                tts = new TextToSpeech(context, this, "com.google.android.tts");
                // The engine list is read right after construction, before onInit has run.
                for (TextToSpeech.EngineInfo engineInfo : tts.getEngines()) {
                    hasGoogleEngine |= engineInfo.name.equals("com.google.android.tts");
                }
                installPauseFile(context);
            }
        }
    }

    private boolean ensureTtsReady() {
        // The first call without the Google engine prompts an install and returns false. Later
        // calls fall through to the language check and can speak on whatever engine is present.
        if (!hasGoogleEngine && !installPrompted) {
            installPrompted = true;
            DialogHelper.promptInstallTts(context);
        } else if (tts != null && !tts.getEngines().isEmpty()) {
            if (!isLanguageAvailable()) {
                DialogHelper.promptInstallLanguage(context);
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean isLanguageAvailable() {
        // A null engine counts as available. Negative results, meaning missing data or
        // unsupported, count as unavailable.
        return tts == null || tts.isLanguageAvailable(locale) >= 0;
    }

    public void speak(String text) {
        if (isReady() && ensureTtsReady()) {
            String normalizedText = normalizePauses(text);
            // "Add - then carry" becomes "Add__then carry" and splits into "Add" and "then carry",
            // spoken with the pause clip between. Any literal underscore in the text also splits.
            String[] sentences = normalizedText.split("(_)+");
            for (int i = 0; i < sentences.length - 1; i++) {
                // The first piece flushes the queue. Text without markers skips this loop, so its
                // single piece is queued with QUEUE_ADD.
                tts.speak(sentences[i], i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
                tts.speak(PAUSE_FILE_NAME, TextToSpeech.QUEUE_ADD, null);
            }
            tts.speak(sentences[sentences.length - 1], TextToSpeech.QUEUE_ADD, nextUtteranceParams());
        } else {
            // Not being ready still broadcasts finished, so anything waiting on speech moves on.
            BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
        }
    }

    public boolean isReady() {
        return tts != null && Preferences.getInstance(context).isSpeechSynthesisEnabled();
    }

    public String normalizePauses(String text) {
        // Only a hyphen with whitespace on both sides becomes a pause marker, so "3-2" is left
        // unchanged.
        return text.replaceAll("\\s+-\\s+", "__");
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
            // Finished is broadcast even when nothing was speaking.
            BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
        }
    }

    public void shutdown() {
        if (tts != null) {
            stop();
            tts.shutdown();
        }

        if (drawerReceiver != null) {
            BroadcastHelper.unregister(context, drawerReceiver);
        }
        if (foregroundReceiver != null) {
            BroadcastHelper.unregister(context, foregroundReceiver);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onInit(int status) {
        // The status argument is not checked. Any existing engine gets a rate of 0.8, the locale
        // and a completion listener.
        if (tts != null) {
            tts.setSpeechRate(0.8f);
            tts.setLanguage(locale);
            // The listener type is chosen by SDK level at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                tts.setOnUtteranceProgressListener(new SpeechProgressListener(this));
            } else {
                tts.setOnUtteranceCompletedListener(new LegacySpeechListener(this));
            }
        }
    }

}
