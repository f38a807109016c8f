/*
 * Sends Google Analytics screen views, events and raw hits, and reports activity start and stop.
 * Each path first asks NetworkUtils.isRestricted and, when restricted, gets a null analytics or
 * tracker and skips the report. The category-specific senders all funnel into sendEvent with a
 * fixed category, and several use the application-name flag as the label. sendScreenView also runs
 * a once-per-calendar-month check, kept in Preferences, that sends a "Number of user" event. When
 * no tracker is available, sendEvent shows the event text in a toast instead.
 */
package com.pelrotia.app.grade4.math.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.display.ToastUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AnalyticsHelper {

    private static final String TAG = AnalyticsHelper.class.getName();

    static private GoogleAnalytics getAnalytics(Context activity) {
        // A null result means "do not report", and every caller checks for it.
        return NetworkUtils.isRestricted(activity) ? null : GoogleAnalytics.getInstance(activity);
    }

    static private Tracker getTracker(Activity activity) {
        // The tracker comes from the app's own Application subclass, so the activity's application
        // must be that class.
        return getTracker((Application) activity.getApplication());
    }

    static private Tracker getTracker(Application application) {
        return NetworkUtils.isRestricted(application) ? null : application.getTracker();
    }

    public static void activityStart(Activity activity) {
        GoogleAnalytics analytics = getAnalytics(activity);
        if (analytics != null) {
            analytics.reportActivityStart(activity);
        }
    }

    /**
     * Shared across all activities. It starts empty, so the first non-empty screen name is always
     * sent.
     */
    private static String lastScreenName = "";

    static public void sendScreenView(Activity activity, String screenName) {
        // Runs on every call, including repeated screen names that send no view.
        trackMonthlyUser(activity);
        // Consecutive duplicates are dropped: "Home", "Home", "Quiz" sends two views. The name is
        // stored even when the tracker is null, so a screen suppressed while restricted is not
        // resent on a repeat call.
        if (!lastScreenName.equals(screenName)) {
            lastScreenName = screenName;
            Logger.debug(TAG, "sendView : " + screenName);
            Tracker tracker = getTracker(activity);
            if (tracker != null) {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    static public void sendReferrerLink(Activity activity, String screenName, Uri uri) {
        Tracker tracker = getTracker(activity);
        if (tracker != null && uri != null) {
            tracker.setScreenName(screenName);
            Logger.debug(TAG, "sendReferrerLink : " + uri.toString());
            // The campaign parameters are parsed from the full URI string onto the same
            // screen-view hit.
            tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(uri.toString()).build());
        }
    }

    static public void sendHit(Activity activity, Map<String, String> params) {
        Tracker tracker = getTracker(activity);
        if (tracker != null) {
            tracker.send(params);
        }
    }

    static public void sendCampaignEvent(Context context, Campaign campaign, String value) {
        sendEvent(context, "Campaign", campaign.getName(), value);
    }

    static public void sendCourseEvent(Context context, Content content, String value) {
        sendEvent(context, "Courses & Questions", content.getName(), value);
    }

    static public void sendPowerUpEvent(Context context, String value) {
        sendEvent(context, "Power Ups", value, FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_NAME));
    }

    static public void sendContentEvent(Context context, String value, Content content) {
        // The label joins the name and the uid with a space.
        sendEvent(context, "Content", value, content.getName() + " " + content.getUid());
    }

    static public void sendContentEvent(Context context, String value, String content) {
        sendEvent(context, "Content", value, content);
    }

    public static void sendEvent(Context context, String category, String value, String label) {
        // Going through the application context lets any Context be passed, not only an Activity.
        Tracker tracker = getTracker((Application)context.getApplicationContext());
        if (tracker == null) {
            // With no tracker, the category, action and label are shown as a toast with duration
            // argument 1000 instead of being sent.
            ToastUtils.showToast(context, "Event for analytics:\n" + category + " / " + value + " / " + label, 1000);
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(value)
                    .setLabel(label)
                    .build());
        }
    }

    public static void activityStop(Activity activity) {
        GoogleAnalytics analytics = getAnalytics(activity);
        if (analytics != null) {
            analytics.reportActivityStop(activity);
        }
    }

    private static void trackMonthlyUser(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        long lastLaunchTimestamp = prefs.getLastOpenedTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(lastLaunchTimestamp));
        // Calendar.MONTH is zero-based, and both readings use the device's default time zone.
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        long now = System.currentTimeMillis();
        cal.setTime(new Date(now));
        int thisYear = cal.get(Calendar.YEAR);
        int thisMonth = cal.get(Calendar.MONTH);
        // Within one year, a later month counts; across years, any later year counts. For example,
        // last month 11 and now month 0 of the next year gives newYear true.
        boolean newMonth = lastYear == thisYear && lastMonth < thisMonth;
        boolean newYear = lastYear < thisYear;
        // A stored value of 0 means the app has never recorded an open. The timestamp is written
        // only when the event fires, so it holds the first open of each month.
        if (newMonth || newYear || lastLaunchTimestamp == 0) {
            prefs.setLastOpenedTime(now);
            AnalyticsHelper.sendEvent(context, "Number of user", "Open", "Monthly user " + FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_NAME));
        }
    }

    public static void sendButtonEvent(Context context, String event, String label) {
        // The caller's event name becomes the category, and the action is always "Button pressed".
        sendEvent(context, event, "Button pressed", label);
    }

    public static void sendNotificationEvent(Context context, String label) {
        sendEvent(context, "Notification", label, FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_NAME));
    }

    public static void sendLicensingEvent(Context context, String label) {
        sendEvent(context, "Licensing", label, FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_NAME));
    }

    public static void sendCardEvent(Context context, String label) {
        sendEvent(context, "Card", label, FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_NAME));
    }
}
