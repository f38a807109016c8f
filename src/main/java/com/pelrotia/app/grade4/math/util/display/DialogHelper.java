/*
 * Builds and shows the app's alert dialogs, each in one static call. Most start from the message
 * builder and add a title, buttons and cancelability as each dialog needs. showThenRun hooks a
 * Runnable to the dialog's dismissal, while confirm turns one into the Yes action. The store and
 * page prompts then open their target through startActivity with a new-task flag. No state is kept
 * between calls, and every builder is shown at once on the context it was given.
 */
package com.pelrotia.app.grade4.math.util.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.grade4.math.R;

/**
 * The app's alert dialogs. A Runnable passed in runs when its dialog closes, whatever the way;
 * a listener passed in gets the click of its button.
 */
public class DialogHelper {

    /**
     * Starting point of most dialogs: a builder with only the message set; nothing appears until
     * show() is called on it.
     */
    private static AlertDialog.Builder message(Context context, CharSequence message) {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    /**
     * A null task adds no listener; otherwise the task runs on dismissal, which follows an OK tap,
     * a back press or any other way the dialog closes.
     */
    private static void showThenRun(AlertDialog.Builder builder, final Runnable task) {
        if (task != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    task.run();
                }
            });
        }
        builder.show();
    }

    /** Yes runs the task, no only closes. */
    private static void confirm(Context context, CharSequence text, final Runnable task) {
        // The task is run only from the Yes click and with no null check, so it must be non-null;
        // No has no listener and just closes the dialog.
        message(context, text).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.run();
            }
        }).setNegativeButton(R.string.no, null).show();
    }

    private static void startActivity(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK lets a plain Context, not only an Activity, start the activity;
        // Android refuses such a start from a non-Activity context without it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showNoNetworkDialog(Context context) {
        // A null task makes showThenRun skip the dismiss listener, so the dialog only closes.
        showNoNetworkDialog(context, null);
    }

    public static void showNoNetworkDialog(Context context, Runnable task) {
        // OK carries no click listener; closing the dialog by it or by back fires the dismiss
        // listener, which runs the task.
        showThenRun(message(context, context.getString(R.string.internet_error)).setPositiveButton(R.string.ok, null), task);
    }

    public static void showMessage(Context context, int messageId) {
        showMessage(context, messageId, null);
    }

    public static void showMessage(Context context, int messageId, DialogInterface.OnClickListener listener) {
        // The string resource is resolved here so that every message dialog goes through
        // showMessageDialog; a null listener makes OK only close.
        showMessageDialog(context, context.getString(messageId), listener);
    }

    public static void showMessageDialog(Context context, String text, DialogInterface.OnClickListener listener) {
        message(context, text).setPositiveButton(R.string.ok, listener).show();
    }

    /** The error an observer reported, shown as text. */
    public static void showError(Context context, Object error) {
        // String.valueOf renders a null error as the text "null" and any other object through its
        // toString.
        message(context, String.valueOf(error)).setTitle(R.string.error).setPositiveButton(R.string.ok, null).show();
    }

    public static void showErrorDialog(Context context) {
        // The error string becomes the message body here, with no title, unlike showError.
        showMessage(context, R.string.error);
    }

    public static void showCampaignDialog(Context context, String text) {
        message(context, text).setTitle(R.string.contest_title).setPositiveButton(R.string.ok, null).show();
    }

    /** School mode: activate a licence, or read more about the school edition. */
    public static void showTwoChoiceDialog(Activity activity, DialogInterface.OnClickListener activate,
                                           DialogInterface.OnClickListener moreInformation) {
        // Only a title and two buttons, no message; the dialog stays cancelable, so back closes it
        // without calling either listener.
        new AlertDialog.Builder(activity).setTitle(R.string.license_title)
                .setPositiveButton(R.string.activate, activate)
                .setNegativeButton(R.string.more_informations, moreInformation).show();
    }

    /** Switching sharing on: yes keeps it on, no switches it back. */
    public static void showSocialNetworkDialog(Activity activity, DialogInterface.OnClickListener cancel,
                                               DialogInterface.OnClickListener accept) {
        // Not cancelable, so back and outside taps cannot skip the choice; the parameter order
        // puts the No listener (cancel) before the Yes listener (accept).
        new AlertDialog.Builder(activity).setTitle(R.string.social_network).setMessage(R.string.social_network_message)
                .setCancelable(false).setPositiveButton(R.string.yes, accept)
                .setNegativeButton(R.string.no, cancel).show();
    }

    public static void showQuitDialog(Activity activity, int messageId, DialogInterface.OnClickListener quit) {
        message(activity, activity.getString(messageId))
                .setPositiveButton(R.string.yes, quit).setNegativeButton(R.string.no, null).show();
    }

    /** Out of coins: scratch again, or move on. */
    public static void showRefillDialog(Activity activity, DialogInterface.OnClickListener again,
                                        DialogInterface.OnClickListener moveOn) {
        // Not cancelable, so the dialog closes only through Yes or No.
        message(activity, activity.getString(R.string.scrape_again)).setCancelable(false)
                .setPositiveButton(R.string.yes, again).setNegativeButton(R.string.no_thanks, moveOn).show();
    }

    public static void showRestartDialog(Activity activity, DialogInterface.OnClickListener restart) {
        // A single OK button on a non-cancelable dialog, so closing it always goes through OK and
        // its restart listener.
        message(activity, activity.getString(R.string.udpate_available)).setCancelable(false)
                .setPositiveButton(R.string.ok, restart).show();
    }

    public static void showConfirmDialog(Activity activity, String playerName, DialogInterface.OnClickListener delete) {
        // The player name fills the format argument of the confirm_reset_data string.
        message(activity, activity.getString(R.string.confirm_reset_data, playerName))
                .setPositiveButton(R.string.yes, delete).setNegativeButton(R.string.no, null).show();
    }

    public static void showWarningDialog(Activity activity, DialogInterface.OnClickListener reset) {
        new AlertDialog.Builder(activity).setTitle(R.string.reset_contents).setMessage(R.string.reset_contents_message)
                .setPositiveButton(R.string.yes, reset).setNegativeButton(R.string.no, null).show();
    }

    public static void showStoreUnavailableDialog(Activity activity) {
        showMessage(activity, R.string.err_android_market);
    }

    public static void showNoMarketDialog(Activity activity, Runnable task) {
        // Same text as showStoreUnavailableDialog, but the task runs once the dialog closes.
        showThenRun(message(activity, activity.getString(R.string.err_android_market)).setPositiveButton(R.string.ok, null), task);
    }

    public static void showPendingDialog(Activity activity) {
        showMessage(activity, R.string.access_pending);
    }

    public static void showExpiredDialog(Activity activity) {
        showMessage(activity, R.string.access_expired);
    }

    public static void showLicenseDialog(Activity activity, Runnable task) {
        // Non-cancelable with one OK button, so the task runs after the user taps OK.
        showThenRun(message(activity, activity.getString(R.string.license_error)).setTitle(R.string.license_title)
                .setCancelable(false).setPositiveButton(R.string.ok, null), task);
    }

    public static void showNotConfigured(Activity activity) {
        showMessage(activity, R.string.login_not_configured);
    }

    public static void showShareDisabledDialog(Activity activity) {
        showMessage(activity, R.string.share_disabled);
    }

    public static void showFacebookMissingDialog(Context context, Runnable openStore) {
        // app_missing gets the app's display name as its format argument; openStore runs only on
        // Yes.
        confirm(context, context.getString(R.string.app_missing, context.getString(R.string.facebook)), openStore);
    }

    public static void showGooglePlusMissingDialog(Activity activity, Runnable openStore) {
        confirm(activity, activity.getString(R.string.app_missing, activity.getString(R.string.google_plus)), openStore);
    }

    public static void showTwitterMissingDialog(Context context, Runnable openStore) {
        confirm(context, context.getString(R.string.app_missing, context.getString(R.string.twitter)), openStore);
    }

    public static void showNoAppSelectedDialog(Activity activity) {
        showMessage(activity, R.string.required_field);
    }

    /** Offers the beta testers' page. */
    public static void showBetaTesterDialog(final Activity activity) {
        confirm(activity, activity.getString(R.string.beta_tester), new Runnable() {
            @Override
            public void run() {
                // The page address comes from a string resource and opens with ACTION_VIEW in
                // whatever app handles it.
                startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.beta_testor_group))));
            }
        });
    }

    public static void showEmptyNameDialog(Activity activity) {
        showMessage(activity, R.string.enter_your_name);
    }

    public static void showPowerUpsPopup(Activity activity) {
        message(activity, activity.getString(R.string.power_ups_popup)).setTitle(R.string.power_ups_title)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static void showBusyDialog(Context context) {
        showMessage(context, R.string.download_in_progress);
    }

    public static void showStartedDialog(Context context) {
        showMessage(context, R.string.one_minute_please);
    }

    /** Offers the text-to-speech engine's store page. */
    public static void promptInstallTts(final Context context) {
        confirm(context, context.getString(R.string.tts_install), new Runnable() {
            @Override
            public void run() {
                // The store URI prefix from resources plus the speech engine's package name forms
                // the store link.
                startActivity(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.uri_app_market) + "com.google.android.tts")));
            }
        });
    }

    /** Offers to install the voice data of the speech language. */
    public static void promptInstallLanguage(final Context context) {
        confirm(context, context.getString(R.string.tts_language_install), new Runnable() {
            @Override
            public void run() {
                // ACTION_INSTALL_TTS_DATA asks the installed speech engine to offer its voice data
                // for download.
                startActivity(context, new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
            }
        });
    }
}
