/*
 * Builds and posts a single notification from string resources each time show is called, and does
 * nothing while the message resource is empty. The tap target is a PendingIntent for the hosting
 * activity's own class, and its extras choose between opening the app and opening a url. On
 * Android O and later the channel is registered first, then the notification is posted to it.
 */
package com.pelrotia.app.grade4.math.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelrotia.app.grade4.math.R;

/**
 * Shows the app's announcement (R.string.notification_message) as a local notification. Tapping
 * it opens the activity that shows it (NavigationActivity) with the extras handleNotificationIntent reads: the announcement's
 * url when R.string.notification_url is set, else the app itself. Showing it again replaces the
 * one already shown.
 */
public class NotificationHelper {

    /**
     * Registered again on each show from O on; the platform accepts re-creating a channel with the
     * same id, so repeated calls do not fail.
     */
    private static final String CHANNEL_ID = "announcements";
    /**
     * Passed unchanged to every notify call; posting a second, separate notification would need a
     * different id.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Activity activity;

    public NotificationHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        String message = activity.getString(R.string.notification_message);
        // An empty message resource turns the feature off, so nothing is built or posted.
        if (message.isEmpty()) {
            return;
        }
        String title = activity.getString(R.string.application_name);
        String url = activity.getString(R.string.notification_url);

        // Targets the class of whichever activity was passed in, so a tap reopens that same
        // activity.
        Intent intent = new Intent(activity, activity.getClass());
        if (url.isEmpty()) {
            intent.putExtra("NOTIFICATION_TAG", "NOTIFICATION_TAG_OPEN_APP");
        } else {
            intent.putExtra("NOTIFICATION_TAG", "NOTIFICATION_TAG_OPEN_URL");
            intent.putExtra("NOTIFICATION_RECEIVED_URL", url);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the new
        // extras, so a changed url takes effect. FLAG_IMMUTABLE is added only from API 23 (M),
        // where it exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(activity);
        // Channels exist from API 26; on older versions the builder posts without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
