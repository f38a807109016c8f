package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.ApplicationAdapter;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

/**
 * Invites the user to rate the app.
 * Once the rating intent returns, either offers to request a license code by e-mail
 * for a selected application or shows a thank you message.
 */
public class RatingActivity extends CloseableActivity implements View.OnClickListener {
    /**
     * Tag derived from the class name.
     */
    private static final String className = RatingActivity.class.getName();
    /**
     * Shared by all instances for the life of the process. launchIfEligible clears it and finish()
     * sets it back, so only one rating popup is started between a launch and the matching close.
     */
    private static boolean canShowPopup = true;

    private TextView titleText;
    private TextView messageText;
    private TextView summaryText;
    private GridView appList;
    private View selectAppLayout;
    private View mainLayout;
    private View starsView;
    private View buttonLayout;

    /**
     * Code of the last intent started from here that is not handled yet; 0 means none. onResume
     * replays it through onActivityResult, so the next screen appears on return even if
     * onActivityResult was not called for it.
     */
    private int pendingRequestCode = 0;
    /**
     * Set once the rating intent comes back. finish() logs the "Denied" event only while this is
     * still false.
     */
    private boolean ratingIntentReturned = false;

    /**
     * Determine if the rating can be showed on this device, based on current configuration
     * (rating_popup boolean resource)
     * @param context application context
     * @return true if the rating can appear, false otherwise.
     */
    public static boolean isRatingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.rating_popup);
    }

    /**
     * Switches to the thank-you layout. The stars are removed (GONE) on phones but keep their
     * space (INVISIBLE) elsewhere.
     */
    private void showThanksView() {
        // store a flag to indicate that we already asked
        Preferences pref = Preferences.getInstance(this);
        // The value stored under this key is the current content's uid.
        pref.putString(Preferences.GcmKey.CONTENT_RACOLED, pref.getSelectedUid());
        // show the thank you
        ImageView itooch = (ImageView) findViewById(R.id.itooch);
        itooch.setImageResource(R.drawable.ic_review_feedback_character);
        titleText.setText(getString(R.string.request_result_thanks));
        messageText.setText(getString(R.string.rating_message_chapters_unlocked));
        starsView.setVisibility(DisplayUtils.isPhone() ? View.GONE : View.INVISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Determine whether the rating popup can be shown, based on current context.
     * It must be feature enabled, the user not currently ask/accept for rating
     * and the rating must not have already been shown during this app session.
     * @param context application context
     * @return true if all conditions match, false otherwise.
     **/
    public static boolean canShowRating(Context context) {
        // All must hold: the feature is not disabled, the rating_popup resource is true, no popup
        // is open, the stored state is still "undefined" (a missing state reads as "undefined")
        // and exactly one long note exists.
        if (!FeatureFlags.isRatingDisabled()) {
            String ratingState = Preferences.getInstance(context).getRatingState("undefined");
            // finish() always writes "consumed", so once the popup has been closed, this check
            // keeps it from showing again.
            boolean ratingConsumed = ratingState.equals("consumed");
            boolean ratingUndefined = ratingState.equals("undefined");
            UserNoteDao noteDao = new UserNoteDao(context);
            // The count must be exactly 1; zero, or two or more long notes, blocks the popup.
            return isRatingEnabled(context) && canShowPopup && !ratingConsumed && ratingUndefined
                    && noteDao.countLongNotes() == 1;
        } else {
            return false;
        }
    }

    /**
     * Launches RatingActivity if asked (conditions are matched).
     * @param context application context
     */
    public static void launchIfEligible(Context context) {
        if (canShowRating(context)) {
            context.startActivity(new Intent(context, RatingActivity.class));
            // The zoom transition applies only when the caller is an Activity; other contexts
            // start with the default animation.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
            // Cleared after starting, so further calls before finish() do not stack more popups.
            canShowPopup = false;
        }
    }

    /**
     * Launches the rating intent, if one is available.
     */
    private void openRatingIntent() {
        // about to launch the rating intent
        Intent intent = NetworkUtils.getRatingIntent(this);
        // If no rating intent is available, nothing happens and the popup stays on its first
        // screen.
        if (intent != null) {
            AnalyticsHelper.sendButtonEvent(this, "Rating racolage", "Rating racolage Accepted");
            startActivityForResult(intent, 2938097);
            // Kept so onResume can replay the result if it is not delivered.
            pendingRequestCode = 2938097;
        }
    }

    /**
     * The visibility guard keeps a replayed result from rebuilding the adapter. Once the main
     * layout is GONE, the next accept click goes to sendLicenseEmail.
     */
    private void showAppPicker() {
        if (selectAppLayout.getVisibility() != View.VISIBLE) {
            selectAppLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.request_result_thanks));
            Button acceptButton = (Button) findViewById(R.id.rating_accept);
            acceptButton.setText(R.string.yes);
            appList.setAdapter(new ApplicationAdapter(this, getResources().getStringArray(R.array.applications)));
        }
    }

    /**
     * The selection is a static field of ApplicationAdapter; a negative value means nothing is
     * selected.
     */
    private int getSelectedApp() {
        return ApplicationAdapter.selectedPosition;
    }

    private void sendLicenseEmail() {
        int selected = getSelectedApp();
        // With no selection, a dialog is shown and no e-mail intent is started.
        if (selected < 0) {
            DialogHelper.showNoAppSelectedDialog(this);
        } else {
            String[] names = getResources().getStringArray(R.array.applications);
            // Indexes the same R.array.applications array that fills the picker, so positions
            // match.
            String selectedName = names[selected];
            String destinationEmail = getString(R.string.license_code_email);
            String subject = selectedName;
            String body = getString(R.string.license_code_email_body, selectedName);
            // Subject and body are appended to the mailto URI as given.
            Uri email = Uri.parse("mailto:" + destinationEmail + "?subject=" + subject + "&body=" + body);
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
            intent.setData(email);
            try {
                startActivityForResult(intent, 72762);
                pendingRequestCode = 72762;
            } catch (ActivityNotFoundException e) {
                // No e-mail application is available; the picker stays shown.
            }
        }
    }

    /**
     * Acts only while the main layout is hidden, that is, while the picker is showing. It then
     * brings back the main layout with just the sent message.
     */
    private void showEmailSent() {
        if (mainLayout.getVisibility() != View.VISIBLE) {
            messageText.setText(R.string.email_sent);
            titleText.setVisibility(View.GONE);
            starsView.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.GONE);
            selectAppLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();
        findViewById(R.id.rating_accept).setOnClickListener(this);
        findViewById(R.id.rating_deny).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Allows a later launch, while the "consumed" state written below makes canShowRating
        // return false from now on.
        canShowPopup = true;
        Preferences pref = Preferences.getInstance(this);
        pref.setRatingState("consumed");
        // Any close before the rating intent came back, including back or deny, is logged as a
        // denial.
        if (!ratingIntentReturned) {
            AnalyticsHelper.sendButtonEvent(this, "Rating racolage", "Rating racolage Denied");
        }
    }

    /**
     * Handles the return from the e-mail intent (shows the sent confirmation) or from the
     * rating intent (shows the application picker or a thank you message).
     * @param requestCode the identifier of the launched intent
     * @param resultCode not used
     * @param data not used
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached either from the system or from the replay in onResume. The pending code is reset
        // at the end so each result is handled once.
        switch (requestCode) {
        case 72762:
            showEmailSent();
            break;
        case 2938097:
            ratingIntentReturned = true;
            DownloadDao dao = new DownloadDao(this);
            Content selectedContent = dao.findSelected();
            // A thank-you message is shown when the picker feature is off, or when no download is
            // ready and the selected content is not accessible. Otherwise the app picker is
            // offered.
            boolean thanksRequired = FeatureFlags.isAppPickerDisabled() || (!dao.hasAnyReady() && !selectedContent.isAccessible());
            if (thanksRequired) {
                showThanksView();
            } else {
                showAppPicker();
            }
            break;
        default:
            break;
        }
        pendingRequestCode = 0;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.rating_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        setupCloseButton();

        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        summaryText = (TextView) findViewById(R.id.summary);
        appList = (GridView) findViewById(R.id.list);
        mainLayout = findViewById(R.id.mainLayout);
        selectAppLayout = findViewById(R.id.selectAppLayout);
        starsView = findViewById(R.id.stars);
        buttonLayout = findViewById(R.id.buttonLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageText.setTypeface(FontUtils.getDefaultTypeface());
        titleText.setTypeface(FontUtils.getDefaultTypeface());
        summaryText.setTypeface(FontUtils.getDefaultTypeface());
        // Replays a result that was not delivered. onActivityResult resets the code, so this runs
        // once.
        if (pendingRequestCode != 0) {
            onActivityResult(pendingRequestCode, 0, null);
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        switch (view.getId()) {
            case R.id.rating_deny :
                finish();
                break;
            case R.id.rating_accept :
                // The meaning of accept depends on the layout shown: on the main layout it opens
                // the rating intent, and on the picker it sends the license e-mail.
                if (mainLayout.getVisibility() == View.VISIBLE) {
                // user clicked on accept
                    openRatingIntent();
                } else {
                    sendLicenseEmail();
                }
                break;
            default :
                break;
        }
    }
}
