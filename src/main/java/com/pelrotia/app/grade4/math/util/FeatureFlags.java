/*
 * Wraps boolean and string resources in two ways. Enum keys are read through a Context given at
 * each call. Static getters are read through the Resources and Locale that init stores. Both
 * fields start null, so the static getters throw NullPointerException if called before init. Each
 * call reads its resource afresh; only the Resources and the Locale are kept.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;
import android.content.res.Resources;

import com.pelrotia.app.grade4.math.R;

import java.util.Locale;

/**
 * The edition's settings, read from resources (res/values/core.xml). The methods without a
 * Context read the resources kept by init, which Application.onCreate calls first.
 */
public class FeatureFlags {

    /**
     * Each constant holds the id of a boolean resource read by isEnabled through a caller's
     * Context, so these work without init.
     */
    public enum FeatureFlag {
        POWER_UPS_ENABLED(R.bool.flag_power_ups_enabled),
        SCHOOL_MODE(R.bool.flag_school_mode),
        SINGLE_CONTENT_MODE(R.bool.flag_single_content_mode),
        SHARE_ENABLED(R.bool.flag_share_enabled),
        SPEECH_SYNTHESIS_ON(R.bool.flag_speech_synthesis_on),
        AMAZON_MODE(R.bool.flag_amazon_mode),
        NOTICE_WARNINGS(R.bool.flag_notice_warnings),
        NEWSLETTER_POPUP(R.bool.flag_newsletter_popup),
        LITE_BRANDING(R.bool.flag_lite_branding),
        LICENSING_ENABLED(R.bool.flag_licensing_enabled),
        FOLLOW_US_ENABLED(R.bool.flag_follow_us_enabled);

        final int resId;

        FeatureFlag(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Each constant holds the id of a string resource, read by getString through a caller's
     * Context.
     */
    public enum StringSetting {
        APPLICATION_NAME(R.string.application_name),
        APPLICATION_UID(R.string.application_uid);

        final int resId;

        StringSetting(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Null until init runs; flag, getIdentifier and getDefaultCategory read through it.
     */
    private static Resources resources;
    /**
     * Null until init runs; getLocale, getLanguage and DateFormats.formatMonth depend on it.
     */
    private static Locale locale;

    /**
     * Calling init again replaces both fields, for example with the resources of a new
     * configuration.
     */
    public static void init(Context context) {
        resources = context.getResources();
        // Example: "fr-FR" maps to the Locale.FRANCE constant and "en-GB" to Locale.ENGLISH,
        // dropping the country, while "fr-CA" and "de" stay as parsed.
        Locale configured = Locale.forLanguageTag(resources.getString(R.string.flag_locale));
        // Callers compare with Locale.FRANCE and Locale.ENGLISH by identity.
        locale = configured.equals(Locale.FRANCE) ? Locale.FRANCE
                : configured.getLanguage().equals(Locale.ENGLISH.getLanguage()) ? Locale.ENGLISH : configured;
    }

    /**
     * Reads through the given Context at each call, so it works before init.
     */
    public static boolean isEnabled(Context context, FeatureFlag flag) {
        return context.getResources().getBoolean(flag.resId);
    }

    public static String getString(Context context, StringSetting setting) {
        return context.getResources().getString(setting.resId);
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * Only the language code, such as "en" for Locale.ENGLISH.
     */
    public static String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * Same resource as StringSetting.APPLICATION_UID, but read through the stored Resources.
     */
    public static String getIdentifier() {
        return resources.getString(R.string.application_uid);
    }

    /**
     * The application name doubles as the default category.
     */
    public static String getDefaultCategory() {
        return resources.getString(R.string.application_name);
    }

    /**
     * Shared reader for the static getters below. Each getter reads one boolean resource, so a new
     * flag needs only a resource and a getter like these.
     */
    private static boolean flag(int resId) {
        return resources.getBoolean(resId);
    }

    /** A single-content edition shows its themes without the library. */
    public static boolean isStandalone() {
        return flag(R.bool.flag_single_content_mode);
    }

    public static boolean isEnabledGlobally() {
        return flag(R.bool.flag_notifications_enabled);
    }

    public static boolean isRatingDisabled() {
        return flag(R.bool.flag_rating_disabled);
    }

    public static boolean isAppPickerDisabled() {
        return flag(R.bool.flag_app_picker_disabled);
    }

    public static boolean isUnlocked() {
        return flag(R.bool.flag_unlocked);
    }

    public static boolean needsObbCheck() {
        return flag(R.bool.flag_obb_check);
    }

    public static boolean isLiteVersion() {
        return flag(R.bool.flag_lite_version);
    }

    /**
     * Reads a resource separate from isLiteVersion's, so nothing here keeps the two opposite: both
     * can be true, or both false.
     */
    public static boolean isFullVersion() {
        return flag(R.bool.flag_full_version);
    }

    public static boolean isSubscriptionMode() {
        return flag(R.bool.flag_subscription_mode);
    }

    public static boolean isRemoveAdsMode() {
        return flag(R.bool.flag_remove_ads_mode);
    }

    public static boolean isAlternateEdition() {
        return flag(R.bool.flag_alternate_edition);
    }

    public static boolean isStyledLoginEnabled() {
        return flag(R.bool.flag_styled_login);
    }

    public static boolean isContentLocked() {
        return flag(R.bool.flag_content_locked);
    }

    public static boolean isTestDevice() {
        return flag(R.bool.flag_test_device);
    }

    public static boolean areAdsEnabled() {
        return flag(R.bool.flag_ads_enabled);
    }

    /**
     * Independent of needsObbCheck, which reads a resource of its own.
     */
    public static boolean usesObbExpansion() {
        return flag(R.bool.flag_obb_expansion);
    }

    public static boolean isPrepackagedAllowed() {
        return flag(R.bool.flag_prepackaged_allowed);
    }
}
