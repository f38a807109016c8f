/*
 * Wraps the default SharedPreferences in typed getters and setters. Enum-keyed methods store under
 * the constant's name, string-keyed methods take raw keys, and the named settings use private key
 * constants. Every write calls commit, which writes synchronously before returning. getInstance
 * builds a new wrapper on each call, and the wrapper keeps no state of its own beyond the context
 * used by getBaseUrl.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's persistent settings, kept in the default SharedPreferences. A key
 * constant is stored under its name, so constants of the same name in two key types share one
 * value.
 */
public class Preferences {

    /** Boolean settings. */
    public enum PrefKey {
        /**
         * These names are the stored keys, so renaming a constant leaves its old value behind
         * under the old name.
         */
        PREPACKAGED_ENABLED, SOUND_ENABLED, APPLICATION_ACCESS_CHECKED, DL_PAUSED, HAS_FINISHED_PARENT_MAIL,
        HAS_FINISHED_NOTICE_POPUP, WIN_COINS_RATING, SCIENTIFIC_CALCULATOR, FIRST_STARTUP, MIGRATION_3_0,
        MIGRATION_3_1, POWER_UPS_POPUP, POWER_UP_EMAIL, HAD_TEMPORARY_ACCESS, SHOULD_VALIDATE_LICENCE,
        RULES_ACCEPTED
    }

    /** Licence and login strings. */
    public enum PrefKey2 {LICENSE_EXPIRATION, LICENSE_CODE, LOGIN_EXPIRATION, LOGIN_USER, LOGIN_PASSWORD}

    /**
     * Read and written as strings through the GcmKey overloads of getString and putString.
     */
    public enum GcmKey {GCM_REGISTRATION_ID, CONTENT_RACOLED, UPLOAD_PARENT_MAIL}

    /**
     * An unset contest value reads back as "", so unset cannot be told apart from a stored empty
     * string.
     */
    public enum ContestKey {CONTEST_EMAIL, CONTEST_PRIZE, CONTEST_TOKEN}

    /**
     * An unset value reads back as 0.
     */
    public enum PrefKeyLong {CONTEST_REWARD_DEADLINE}

    /**
     * The keys here are lower case, so they cannot collide with the enum keys, whose names are
     * upper case.
     */
    private static final String SELECTED_UID = "selected_uid";
    private static final String RATING_STATE = "rating_state";
    private static final String SOCIAL_NETWORK = "social_network";
    private static final String FONT_SIZE = "font_size";
    private static final String NOTATION_SYSTEM = "notation_system";
    private static final String SPEECH_SYNTHESIS = "speech_synthesis";
    private static final String LAST_OPENED = "last_opened";
    private static final String AD_STATUS = "ad_status";
    private static final String TUTORIAL_COMPLETED = "tutorial_completed";
    private static final String STORED_OBJECT = "stored_object";
    private static final String STORED_STRING = "stored_string";

    /**
     * Used only by getBaseUrl to build the book path.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * No instance is cached; every wrapper reads and writes the same default preferences.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    private SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        return prefs.getBoolean(key.name(), defaultValue);
    }

    public void putBoolean(PrefKey key, boolean value) {
        edit().putBoolean(key.name(), value).commit();
    }

    public String getString(PrefKey2 key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public void putString(PrefKey2 key, String value) {
        edit().putString(key.name(), value).commit();
    }

    public String getString(GcmKey key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public void putString(GcmKey key, String value) {
        edit().putString(key.name(), value).commit();
    }

    public String get(ContestKey key) {
        return prefs.getString(key.name(), "");
    }

    public void put(ContestKey key, String value) {
        edit().putString(key.name(), value).commit();
    }

    public long get(PrefKeyLong key) {
        return prefs.getLong(key.name(), 0L);
    }

    public void put(PrefKeyLong key, long value) {
        edit().putLong(key.name(), value).commit();
    }

    /** -1 when unset. */
    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value).commit();
    }

    /** -1 when unset. */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value).commit();
    }

    /** The stored value as text, whatever its type; null when unset. */
    public String getString(String key) {
        // getAll returns the value in whatever type was stored, so an int 16 becomes "16" and a
        // boolean becomes "true". prefs.getString would throw ClassCastException on such a value.
        Object value = prefs.getAll().get(key);
        return value == null ? null : value.toString();
    }

    public boolean getFlag(String key, boolean defaultValue) {
        // Throws ClassCastException if a non-boolean value is stored under the key.
        return prefs.getBoolean(key, defaultValue);
    }

    public void setFlag(String key, boolean value) {
        edit().putBoolean(key, value).commit();
    }

    /** Uid of the current content; progress rows are keyed by it. */
    public String getSelectedUid() {
        return prefs.getString(SELECTED_UID, null);
    }

    public void setSelectedUid(String uid) {
        edit().putString(SELECTED_UID, uid).commit();
    }

    /** Folder of the current content's book, ending with a separator. */
    public String getBaseUrl() {
        // The trailing slash lets callers append a relative file name directly, so "page.html"
        // becomes the book path plus "/page.html".
        return ContextPaths.getBookPath(context, getSelectedUid()) + "/";
    }

    public String getRatingState(String defaultValue) {
        return prefs.getString(RATING_STATE, defaultValue);
    }

    public void setRatingState(String state) {
        edit().putString(RATING_STATE, state).commit();
    }

    /** Sharing stays off until a parent switches it on. */
    public boolean isSocialNetworkEnabled() {
        return prefs.getBoolean(SOCIAL_NETWORK, false);
    }

    public void setSocialNetworkEnabled(boolean enabled) {
        edit().putBoolean(SOCIAL_NETWORK, enabled).commit();
    }

    public int getFontSize() {
        // Returns 16 until setTextSize stores another value.
        return prefs.getInt(FONT_SIZE, 16);
    }

    public void setTextSize(int fontSize) {
        edit().putInt(FONT_SIZE, fontSize).commit();
    }

    /** The calculator layout switch, the same value as PrefKey.SCIENTIFIC_CALCULATOR. */
    public boolean isAdvancedCalculator() {
        // Going through PrefKey keeps a single stored key, so this getter and
        // getBoolean(PrefKey.SCIENTIFIC_CALCULATOR, ...) always agree.
        return getBoolean(PrefKey.SCIENTIFIC_CALCULATOR, false);
    }

    public void setAdvancedCalculator(boolean advanced) {
        putBoolean(PrefKey.SCIENTIFIC_CALCULATOR, advanced);
    }

    /** "digit" or "letter". */
    public String getNotationSystem() {
        // The setter stores any string as given; nothing limits the value to the two documented
        // ones.
        return prefs.getString(NOTATION_SYSTEM, "digit");
    }

    public void setNotationSystem(String notationSystem) {
        edit().putString(NOTATION_SYSTEM, notationSystem).commit();
    }

    public boolean isSpeechSynthesisEnabled() {
        // Defaults to true, unlike the sharing switch, which defaults to false.
        return prefs.getBoolean(SPEECH_SYNTHESIS, true);
    }

    public void setSpeechSynthesisEnabled(boolean enabled) {
        edit().putBoolean(SPEECH_SYNTHESIS, enabled).commit();
    }

    public long getLastOpenedTime() {
        // Returns 0 when no time was ever stored.
        return prefs.getLong(LAST_OPENED, 0L);
    }

    public void setLastOpenedTime(long time) {
        edit().putLong(LAST_OPENED, time).commit();
    }

    public String getAdStatus() {
        // Returns "" when no status was ever stored.
        return prefs.getString(AD_STATUS, "");
    }

    public void setAdStatus(String status) {
        edit().putString(AD_STATUS, status).commit();
    }

    /**
     * True once until the tutorial is marked completed again: showing it counts as completing it,
     * and a tutorial left before its end sets the value back to false.
     */
    public boolean shouldShowTutorial() {
        // The first call finds the key unset, so show is true and completion is stored. A second
        // call then returns false until setTutorialCompleted(false) is called.
        boolean show = !prefs.getBoolean(TUTORIAL_COMPLETED, false);
        if (show) {
            setTutorialCompleted(true);
        }
        return show;
    }

    public void setTutorialCompleted(boolean completed) {
        edit().putBoolean(TUTORIAL_COMPLETED, completed).commit();
    }

    /** Null removes the stored value. */
    public void setStoredObject(Object value) {
        // Only the toString text is kept, so the object's type is lost.
        edit().putString(STORED_OBJECT, value == null ? null : value.toString()).commit();
    }

    /** Null removes the stored value. */
    public void setStoredString(String value) {
        edit().putString(STORED_STRING, value).commit();
    }
}
