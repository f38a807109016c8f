/*
 * Collects user feedback (a like or dislike, a subject type, an email, a message and an optional
 * screenshot) into a FeedbackModel.FeedbackRequest and sends it. onCreate builds the request from
 * intent extras and pre-fills the email. Clicks in onSingleClick set the request's fields and
 * button images. onSendFeedback checks the network, copies the text inputs into the request,
 * validates it, remembers the email and sends it through FeedbackSender. When FeedbackModel
 * notifies FeedbackSender, the request panel is swapped for a result panel that shows an error, a
 * thank-you, or a prompt to rate the app. The flags feedbackSent and ratingAccepted link sending,
 * finish and onDestroy.
 */
package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.EmailUtils;
import com.pelrotia.app.grade4.math.util.KeyboardUtil;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.api.FeedbackModel;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FeedbackActivity extends CloseableActivity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * The preferences file name also serves as the prefix of the stored email key.
     */
    private static final String KEY_SHARED_PREFERENCES_FEEDBACK = "ActivityFeedBack:sharedPreferencesFeedback";
    private static final String KEY_SHARED_PREFERENCES_LAST_EMAIL_USED = ":lastEmailUsed";
    private static final String KEY_SCREENSHOT_FEEDBACK = "ActivityFeedBack:screenShotFeedback";
    private static final String KEY_QUESTION_ID = "ActivityFeedBack:questionId";

    private ImageView likeButton, dislikeButton, bravoButton, bugButton,
            ideaButton, screenshotButton;
    private TextView likeLabel, subjectLabel, emailLabel, messageLabel;
    private AutoCompleteTextView emailInput;
    private EditText messageInput;
    /**
     * Shared state that the click handlers and the text inputs fill in, and that validateForm
     * checks. It is set to null in onDestroy.
     */
    private FeedbackModel.FeedbackRequest feedbackRequest;
    private RelativeLayout requestLayout, resultLayout, contentLayout;
    private ButtonColorFilter sendButton;
    private LinearLayout ratingLayout;
    private ImageView resultCharacter;
    private TextView resultThanks;
    private TextView resultTitle;
    private boolean isTablet;
    /**
     * Set only after validation passes in onSendFeedback. It controls the analytics event in
     * finish and whether onDestroy hands the request to FeedbackTask.
     */
    private boolean feedbackSent = false;
    /**
     * Set after the market page is opened in onRateAccepted. Together with feedbackSent, it
     * decides whether finish reports the rating as denied.
     */
    private boolean ratingAccepted = false;

    /**
     * Returns "" when no email was ever saved, so callers can test the length instead of checking
     * for null. Mode 0 is the private preferences mode.
     */
    public static String getLastEmailUsed(Context context) {

        return context
                .getSharedPreferences(KEY_SHARED_PREFERENCES_FEEDBACK, 0)
                .getString(
                        KEY_SHARED_PREFERENCES_FEEDBACK
                                + KEY_SHARED_PREFERENCES_LAST_EMAIL_USED, "");

    }

    public static void launchWithScreenshot(Context context, String screenshot) {
        startFeedback(context, screenshot, null);
    }

    /**
     * Passes the screenshot path and question id as extras. onCreate reads them back, and a null
     * question id there is read as "N/A".
     */
    public static void startFeedback(final Context context,
                                     final String screenshot, String questionId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(KEY_SCREENSHOT_FEEDBACK, screenshot);
        intent.putExtra(KEY_QUESTION_ID, questionId);
        context.startActivity(intent);
    }

    /**
     * Uses the same file and concatenated key as getLastEmailUsed. apply() writes the value in the
     * background.
     */
    public static void saveLastEmailUsed(Context context,
                                         String eMailConfirmation) {
        SharedPreferences sharedPreferencesFeedback = context
                .getSharedPreferences(KEY_SHARED_PREFERENCES_FEEDBACK, 0);
        sharedPreferencesFeedback
                .edit()
                .putString(
                        KEY_SHARED_PREFERENCES_FEEDBACK
                                + KEY_SHARED_PREFERENCES_LAST_EMAIL_USED,
                        eMailConfirmation).apply();
    }

    /**
     * Keeps the button image and the request's uploadScreenshot flag in step, so the image always
     * matches what will be sent.
     */
    private void setScreenshotAttached(boolean b) {
        if (b) {
            screenshotButton.setImageResource(R.drawable.button_on);
        } else {
            screenshotButton.setImageResource(R.drawable.button_off);
        }
        feedbackRequest.uploadScreenshot = b;
    }

    /**
     * Checks every rule without stopping early, so all failing fields show an error together, and
     * returns false if any rule failed. The email and message must already be copied into the
     * request, which onSendFeedback does first.
     */
    private boolean validateForm() {
        boolean result = true;
        // The "required field" text is fetched at most once and reused for the like, subject and
        // email errors.
        String requiredFieldMessage = null;
        if (feedbackRequest.like == null) {
            requiredFieldMessage = getString(R.string.required_field);
            likeLabel.setError(requiredFieldMessage);
            result = false;
        }

        if (feedbackRequest.type == FeedbackModel.FeedbackType.UNDEFINED) {
            if (requiredFieldMessage == null) {
                requiredFieldMessage = getString(R.string.required_field);
            }
            subjectLabel.setError(requiredFieldMessage);
            result = false;
        }

        // Email fails when it is empty or when EmailUtils rejects it. The error is set on both the
        // label and the input.
        if (feedbackRequest.email.isEmpty()
                || !EmailUtils.isValid(feedbackRequest.email)) {
            if (requiredFieldMessage == null) {
                requiredFieldMessage = getString(R.string.required_field);
            }
            emailLabel.setError(requiredFieldMessage);
            emailInput.setError(requiredFieldMessage);
            result = false;
        }

        // Only bug and idea reports need a message, and it must be longer than 10 characters. For
        // example, "Too short!" has exactly 10 characters and is rejected, while an 11-character
        // message passes.
        if ((feedbackRequest.type == FeedbackModel.FeedbackType.BUG
                || feedbackRequest.type == FeedbackModel.FeedbackType.IDEA)
                && (feedbackRequest.message.isEmpty() || feedbackRequest.message
                .length() <= 10)) {

            String errorMessage = getString(R.string.feedback_error_message_min_char);
            messageLabel.setError(errorMessage);
            messageInput.setError(errorMessage);
            result = false;
        }
        return result;
    }

    /**
     * Replaces the rating prompt with the thank-you character and title. Margins and the character
     * height depend on the device: height is 330dp on tablets, 275dp on other non-phones and 175dp
     * on phones.
     */
    private void showRatingAccepted() {
        findViewById(R.id.stars).setVisibility(View.GONE);
        resultThanks.setVisibility(View.INVISIBLE);
        ratingLayout.setVisibility(View.GONE);
        resultCharacter.setImageResource(R.drawable.ic_review_feedback_character);
        ((RelativeLayout.LayoutParams) resultTitle.getLayoutParams()).topMargin = !DisplayUtils.isPhone() ? -100
                : -50;
        ((RelativeLayout.LayoutParams) resultCharacter.getLayoutParams()).topMargin = !DisplayUtils.isPhone() ? 90
                : 50;
        ((RelativeLayout.LayoutParams) resultCharacter.getLayoutParams()).height = DisplayUtils.dpToPx(!DisplayUtils.isPhone() ? DisplayUtils.isTablet() ? 330
                : 275
                : 175);
        // Scales from the title's current pixel size: ×1.4 when not a tablet, so 30px becomes
        // 42px, and unchanged on tablets.
        resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, !DisplayUtils.isTablet() ? resultTitle.getTextSize() * 1.4f
                : resultTitle.getTextSize() * 1.0f);
        resultTitle
                .setText(R.string.text_feedback_rating_result_title_ratingAccepted);
    }

    /**
     * Shown when FeedbackModel reports a failure. The title gets a mailto link to the feedback
     * address as a fallback way to reach support.
     */
    private void showErrorFeedbackResult() {
        resultThanks.setVisibility(View.GONE);
        resultCharacter.setImageResource(R.drawable.ic_error_feedback_character);
        String email = getString(R.string.feedback_email);
        String title = getString(R.string.text_feedback_request_result_title_errorFeedback);

        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod on the next line
        // makes that span respond to taps.
        resultTitle.setText(Html.fromHtml(title + " <a href=\"mailto:" + email
                + "\">" + email + "</a>"));
        resultTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // Shrinks the current size by 10%, so 40px becomes 36px, to fit the longer text with the
        // link.
        resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (resultTitle.getTextSize() * 0.9));
        ((RelativeLayout.LayoutParams) resultTitle.getLayoutParams()).topMargin = DisplayUtils.dpToPx(!DisplayUtils.isPhone() ? 40
                : 30);
    }

    /**
     * Used for a dislike or a bug report. The character and title change and the thanks line is
     * hidden.
     */
    private void showBadFeedbackResult() {
        resultThanks.setVisibility(View.GONE);
        resultCharacter.setImageResource(R.drawable.ic_bad_feedback_character);
        resultTitle
                .setText(R.string.text_feedback_request_result_title_badFeedback);
        ((RelativeLayout.LayoutParams) resultTitle.getLayoutParams()).topMargin = DisplayUtils.dpToPx(!DisplayUtils.isPhone() ? 40
                : 30);
    }

    /**
     * Hides the form and shows the request panel while the send is in flight. The send button
     * becomes invisible but keeps its space, which blocks a second send.
     */
    private void showSendingState() {
        contentLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.VISIBLE);

        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the like, subject and screenshot buttons and routes their clicks here. onCreate must
     * bind the labels and layouts before it calls this method.
     */
    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();
        likeButton = (ImageView) findViewById(R.id.imageViewLike);
        dislikeButton = (ImageView) findViewById(R.id.imageViewDislike);
        bravoButton = (ImageView) findViewById(R.id.imageViewBravo);
        bugButton = (ImageView) findViewById(R.id.imageViewBug);
        ideaButton = (ImageView) findViewById(R.id.imageViewIdea);
        screenshotButton = (ImageView) findViewById(R.id.imageViewAttachScreenshot);

        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        bravoButton.setOnClickListener(this);
        bugButton.setOnClickListener(this);
        ideaButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_feedback_content);
        // A touch on the blank content area goes to onTouch, which hides the keyboard.
        contentLayout.setOnTouchListener(this);
    }

    /**
     * Called from onResume, so the labels must already be bound by onCreate.
     */
    public void applyTypefaces() {
        likeLabel.setTypeface(FontUtils.getTypeface());
        subjectLabel.setTypeface(FontUtils.getTypeface());
        emailLabel.setTypeface(FontUtils.getTypeface());
        messageLabel.setTypeface(FontUtils.getTypeface());
        TextView screenShotText = (TextView) findViewById(R.id.textViewScreenShot);
        screenShotText.setTypeface(FontUtils.getTypeface());
        TextView star1Text = (TextView) findViewById(R.id.textViewStar1);
        TextView star2Text = (TextView) findViewById(R.id.textViewStar2);
        TextView requiredFieldText = (TextView) findViewById(R.id.textViewRequField);
        star1Text.setTypeface(FontUtils.getTypeface());
        star2Text.setTypeface(FontUtils.getTypeface());
        requiredFieldText.setTypeface(FontUtils.getTypeface());
        resultTitle.setTypeface(FontUtils.getTypeface());
        ((TextView) requestLayout
                .findViewById(R.id.tv_feedback_request_info)).setTypeface(FontUtils.getTypeface());
        resultThanks.setTypeface(FontUtils.getTypeface());
    }

    @Override
    protected int getCategoryId() {
        return 200;
    }

    /**
     * A request that was sent without the user accepting the rating prompt is logged as a denied
     * rating when the screen closes.
     */
    @Override
    public void finish() {
        KeyboardUtil.hideKeyboard(this, emailInput, messageInput);
        if (!ratingAccepted && feedbackSent) {
            AnalyticsHelper.sendButtonEvent(this, "Rating feedback", "Rating feedback Denied");
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * All views are looked up before setupCloseButton and the email setup run, because those steps
     * use the bound fields.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.feedback_activity));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);

        likeLabel = (TextView) findViewById(R.id.textViewLike);
        subjectLabel = (TextView) findViewById(R.id.textViewSubject);
        emailLabel = (TextView) findViewById(R.id.textViewEmail);
        messageLabel = (TextView) findViewById(R.id.textViewMsg);
        emailInput = (AutoCompleteTextView) findViewById(R.id.editTextEmail);
        messageInput = (EditText) findViewById(R.id.editTextMsgContent);
        resultCharacter = (ImageView) findViewById(R.id.iv_feedback_request_result_character);
        resultTitle = (TextView) findViewById(R.id.tv_feedback_request_result_title);
        resultThanks = (TextView) findViewById(R.id.tv_feedback_request_result_thanks);
        requestLayout = (RelativeLayout) findViewById(R.id.rl_feedback_request);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_feedback_request_result);
        sendButton = (ButtonColorFilter) findViewById(R.id.ib_feedback_send);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_feedback_request_result_rating);

        setupCloseButton();

        isTablet = DisplayUtils.isTablet();

        String lastEmailUsed = FeedbackActivity.getLastEmailUsed(this);

        ArrayList<String> emails = EmailUtils.getSuggestions(
                getApplicationContext(), null);

        // A saved email takes priority. Otherwise the first suggestion is used, and the field
        // stays empty when there are no suggestions.
        if (lastEmailUsed.length() > 0) {
            emailInput.setText(lastEmailUsed);
        } else {
            if (!emails.isEmpty()) {
                emailInput.setText(emails.iterator().next());
            }
        }

        // The suggestion list and the last used email feed the drop-down that appears while
        // typing.
        emailInput.setAdapter(EmailUtils.createAdapter(emails, lastEmailUsed,
                getApplicationContext(),
                android.R.layout.simple_dropdown_item_1line));

        // With extras, the request gets the screenshot path, an upload file name made of the
        // device's ANDROID_ID and the current time in milliseconds plus ".jpg", and the question
        // id, which defaults to "N/A". Without extras, the default constructor is used.
        feedbackRequest = getIntent().getExtras() != null ?
                new FeedbackModel.FeedbackRequest(getIntent().getExtras().getString(KEY_SCREENSHOT_FEEDBACK, null),
                        Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)
                                + System.currentTimeMillis() + ".jpg",
                        getIntent().getExtras().getString(KEY_QUESTION_ID, "N/A"))
                : new FeedbackModel.FeedbackRequest();

        // The keyboard starts hidden, unlike the edit player screen, which forces it open.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // When the user leaves without a successful send, whatever is in the request is passed to
        // FeedbackTask. This happens before the request field is cleared below.
        if (!feedbackSent && feedbackRequest != null)
            new FeedbackTask(this)
                    .execute(feedbackRequest);
        // Clearing the view fields lets a late FeedbackSender callback notice, through the null
        // resultLayout check, that the activity is gone.
        likeButton = null;
        dislikeButton = null;
        bravoButton = null;
        bugButton = null;
        ideaButton = null;
        screenshotButton = null;
        likeLabel = null;
        subjectLabel = null;
        emailLabel = null;
        messageLabel = null;
        emailInput = null;
        messageInput = null;
        feedbackRequest = null;
        requestLayout = null;
        contentLayout = null;
        resultLayout = null;
        sendButton = null;
        ratingLayout = null;
        resultCharacter = null;
        resultTitle = null;
        resultThanks = null;
        super.onDestroy();
    }

    /**
     * Opens the store page built from the market URI prefix plus this app's package name. Success
     * switches to the accepted view and is logged. Any failure, such as having no app that handles
     * the URI, is logged and shown as a toast, and ratingAccepted stays false.
     */
    public void onRateAccepted(View v) {
        try {
            Uri uri = Uri.parse(getString(R.string.uri_app_market)
                    + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myAppLinkToMarket);

            FeedbackActivity.this.showRatingAccepted();
            ratingAccepted = true;

            AnalyticsHelper.sendButtonEvent(this, "Rating feedback", "Rating feedback Accepted");
        } catch (Exception e) {
            Logger.error(FeedbackActivity.class.getName(), "onRateAccepted", e);
            Toast.makeText(this, R.string.err_android_market, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Declining simply closes the screen, and finish then logs the denied rating.
     */
    public void onRateDenied(View v) {
        FeedbackActivity.this.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTypefaces();
    }

    /**
     * Offline, only the no-network dialog is shown and nothing is sent. Online, the text is copied
     * into the request, old errors are cleared, and the request is validated before anything is
     * saved or sent.
     */
    public void onSendFeedback(final View v) {

        if (!NetworkUtils.isOnline(this)) {
            DialogHelper.showNoNetworkDialog(this, null);
        } else {
            feedbackRequest.email = emailInput.getText().toString();
            feedbackRequest.message = messageInput.getText().toString();

            // Errors from an earlier attempt are cleared, so only the rules failing now show an
            // error after validateForm.
            likeLabel.setError(null);
            subjectLabel.setError(null);
            emailLabel.setError(null);
            messageLabel.setError(null);

            emailInput.setError(null);
            messageInput.setError(null);

            if (!FeedbackActivity.this.validateForm()) {
                return;
            }

            // The email is remembered only once it passes validation.
            FeedbackActivity.saveLastEmailUsed(getApplicationContext(),
                    feedbackRequest.email);

            // Set before sending, so onDestroy will not pass this request to FeedbackTask as well.
            feedbackSent = true;

            FeedbackActivity.this.showSendingState();

            new FeedbackSender().sendFeedback(feedbackRequest);
        }
    }

    /**
     * The screenshot toggle plays its own sound and every other view plays the click sound. Then
     * the view id picks which request field changes.
     */
    @Override
    public void onSingleClick(View view) {
        if (view.getId() == R.id.imageViewAttachScreenshot) {
            SoundPlayer.playSound(this, R.raw.levier);
        } else {
            SoundPlayer.playSound(this, R.raw.click);
        }

        if (view.getId() == R.id.close) {
            FeedbackActivity.this.onBackPressed();

        } else if (view.getId() == R.id.imageViewLike) {
            feedbackRequest.like = true;

            likeButton.setImageResource(R.drawable.button_feed_thumbs_up_green);
            dislikeButton
                    .setImageResource(R.drawable.button_feed_thumbs_red_white);

        } else if (view.getId() == R.id.imageViewDislike) {
            feedbackRequest.like = false;

            likeButton.setImageResource(R.drawable.button_feed_thumbs_up_white);
            dislikeButton.setImageResource(R.drawable.button_feed_thumbs_red_red);

        } else if (view.getId() == R.id.imageViewBravo) {
            feedbackRequest.type = FeedbackModel.FeedbackType.CONGRATS;

            bravoButton.setImageResource(R.drawable.button_feed_bravo_green);
            bugButton.setImageResource(R.drawable.button_feed_bug_white);
            ideaButton.setImageResource(R.drawable.button_feed_idea_white);
            // Choosing congrats or idea turns the screenshot off, and choosing bug turns it on.
            // The user can still change it with the toggle.
            setScreenshotAttached(false);

        } else if (view.getId() == R.id.imageViewBug) {
            feedbackRequest.type = FeedbackModel.FeedbackType.BUG;

            bravoButton.setImageResource(R.drawable.button_feed_bravo_white);
            bugButton.setImageResource(R.drawable.button_feed_bug_green);
            ideaButton.setImageResource(R.drawable.button_feed_idea_white);
            setScreenshotAttached(true);

        } else if (view.getId() == R.id.imageViewIdea) {
            feedbackRequest.type = FeedbackModel.FeedbackType.IDEA;

            bravoButton.setImageResource(R.drawable.button_feed_bravo_white);
            bugButton.setImageResource(R.drawable.button_feed_bug_white);
            ideaButton.setImageResource(R.drawable.button_feed_idea_green);
            setScreenshotAttached(false);

        } else if (view.getId() == R.id.imageViewAttachScreenshot) {
            // Flips the image first and then the flag. setScreenshotAttached is not used here, but
            // the result is the same.
            if (feedbackRequest.uploadScreenshot) {
                screenshotButton.setImageResource(R.drawable.button_off);
            } else {
                screenshotButton.setImageResource(R.drawable.button_on);
            }

            feedbackRequest.uploadScreenshot = !(feedbackRequest.uploadScreenshot);
        }

    }

    /**
     * Returning true only for ACTION_DOWN consumes the start of the touch on the content area,
     * after the keyboard has been hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(this, emailInput, messageInput);
            result = true;
        }
        return result;
    }

    /**
     * Inner observer that starts the send and reacts to the result on the enclosing activity's
     * views.
     */
    private class FeedbackSender implements Observer {
        /**
         * Registers as an observer before calling send, so a notification sent during send is not
         * missed.
         */
        public void sendFeedback(FeedbackModel.FeedbackRequest feedbackRequest) {
            FeedbackModel model = new FeedbackModel(
                    getApplicationContext());
            model.addObserver(this);
            model.send(feedbackRequest);
        }

        /**
         * A non-null data argument is treated as an error. A null one is treated as success, and
         * the result then depends on like and type.
         */
        @Override
        public void update(final Observable observable, final Object data) {
            // resultLayout is null once onDestroy has run, so a result that arrives after the
            // activity is destroyed changes nothing.
            if (resultLayout != null) {

                // On non-tablets the popup is shrunk to 87% of its layout height for the result
                // view. For example, 600px becomes 522px.
                if (!isTablet) {
                    RelativeLayout linear = (RelativeLayout) FeedbackActivity.this
                            .findViewById(R.id.rl_popupFeedBackContent);
                    double h = ((RelativeLayout.LayoutParams) linear
                            .getLayoutParams()).height;

                    ((RelativeLayout.LayoutParams) linear.getLayoutParams()).height = (int) (h * 0.87);
                }

                resultLayout.setVisibility(View.VISIBLE);
                requestLayout.setVisibility(View.GONE);
                if (data != null) {
                    FeedbackActivity.this.showErrorFeedbackResult();
                } else {

                    // like is non-null here because validateForm required it before the send. A
                    // liked congrats or idea request leads to the rating path, while a dislike or
                    // any bug report leads to the bad-feedback view.
                    if (feedbackRequest.like
                            && feedbackRequest.type != FeedbackModel.FeedbackType.BUG) {

                        // When the rating_feedback flag is off, the accepted view is shown
                        // directly. When it is on, the stars and rating buttons are shown and the
                        // user's choice goes to onRateAccepted or onRateDenied.
                        if (!getResources().getBoolean(R.bool.rating_feedback)) {

                            FeedbackActivity.this.showRatingAccepted();
                        } else {

                            resultThanks.setVisibility(View.VISIBLE);
                            findViewById(R.id.stars).setVisibility(View.VISIBLE);
                            ratingLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        FeedbackActivity.this.showBadFeedbackResult();
                    }
                }
            }
        }
    }

}
