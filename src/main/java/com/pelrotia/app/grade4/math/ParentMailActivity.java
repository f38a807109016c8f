/*
 * Shows a popup asking a parent for an email address to subscribe to a mailing list, pre-filled
 * with the first suggested address. In the INITIAL stage the field and submit button are visible.
 * A valid submit switches the views to the FINAL thank-you stage and passes the address to
 * CampaignMailer. showIfNeeded launches the popup only when no copy is open, the NEWSLETTER_POPUP
 * flag is on and no earlier popup was finished. onDestroy marks it finished either way and logs an
 * analytics event when it closes without a submit.
 */
package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.EmailUtils;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.CampaignMailer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.KeyboardUtil;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

import java.util.ArrayList;

public class ParentMailActivity extends CloseableActivity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Static and shared across the process. It is cleared on launch and set again in onDestroy,
     * which blocks stacked popups.
     */
    private static boolean canShowPopup = true;

    private TextView titleView;
    private TextView messageView;
    private Button submitButton;
    private ImageView characterImage;
    private AutoCompleteTextView emailField;
    private TextView errorView;

    /**
     * onDestroy reads it to tell a submitted address from a dismissed popup.
     */
    private Stage stage;

    public static void showIfNeeded(Context context) {
        if (shouldShow(context)) {
            Intent intent = new Intent(context, ParentMailActivity.class);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
            canShowPopup = false;
        }
    }

    enum Stage {
        INITIAL, FINAL
    }

    /**
     * Only FINAL changes the views. It shows the thank-you texts at the end size and the character
     * image with 30dp vertical margins, hides the field, the button and the error text, and
     * centres the main layout without padding. INITIAL keeps the inflated layout and only records
     * the stage.
     */
    private void setStage(Stage stage) {
        switch(stage) {
            case FINAL:
                titleView.setText(R.string.mail_thanks);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                messageView.setText(R.string.mail_have_fun);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                characterImage.setImageResource(R.drawable.ic_review_feedback_character);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)characterImage.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtils.dpToPx(30), 0, DisplayUtils.dpToPx(30));
                characterImage.setLayoutParams(layoutParams);
                submitButton.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
                mainLayout.setGravity(Gravity.CENTER);
                mainLayout.setPadding(0,0,0,0);
                break;
        }
        this.stage = stage;
    }

    /**
     * The address is checked by EmailUtils. A rejected one shows the error text and returns false.
     */
    private boolean validateEmail(String email) {
        if (EmailUtils.isValid(email)) {
            return true;
        } else {
            errorView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.message);
        submitButton = (Button)findViewById(R.id.mail_submit);
        emailField = (AutoCompleteTextView) findViewById(R.id.editTextEmail);
        characterImage = (ImageView)findViewById(R.id.itooch);
        errorView = (TextView) findViewById(R.id.mail_error_message);
    }

    private static boolean shouldShow(Context context) {
        FeatureFlags.init(context);
        return canShowPopup && !Preferences.getInstance(context).getBoolean(Preferences.PrefKey.HAS_FINISHED_PARENT_MAIL, false) && FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.NEWSLETTER_POPUP);
    }

    /**
     * An invalid address changes nothing but the error text. A valid one switches to FINAL before
     * the subscribe call is made.
     */
    private void submitEmail() {
        String email = emailField.getText().toString();
        if (validateEmail(email)) {
            setStage(Stage.FINAL);
            CampaignMailer mailer = new CampaignMailer(getApplicationContext());
            mailer.subscribe(email);
        }
    }

    /**
     * Uses submitButton, so bindViews must run before this in onCreate.
     */
    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_mail);
        bindViews();
        setupCloseButton();
        setStage(Stage.INITIAL);

        // With no suggestions the field stays empty.
        ArrayList<String> accountEmails = EmailUtils.getSuggestions(getApplicationContext(), null);
        if (!accountEmails.isEmpty()) {
            emailField.setText(accountEmails.iterator().next());
        }

        emailField.setOnEditorActionListener(this);
        findViewById(R.id.parent_mail_layout).setOnTouchListener(this);

        // Keep the soft keyboard hidden when the popup opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        canShowPopup = true;

        Preferences.getInstance(getApplicationContext()).putBoolean(Preferences.PrefKey.HAS_FINISHED_PARENT_MAIL, true);

        // Stage FINAL means a valid address was submitted. Any other close is sent to analytics as
        // a closed popup.
        if (stage != Stage.FINAL) {
            AnalyticsHelper.sendButtonEvent(this, "Racolage mail", "Racolage mail Popup closed");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only an Enter key event hides the keyboard. Returning false leaves the action to the
        // default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtil.hideKeyboard(this, emailField);
        }
        return false;
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        // Any other view routed here, such as the close button, finishes the popup without
        // subscribing.
        if (v == submitButton) {
            submitEmail();
        } else {
            finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A down event on the background hides the keyboard. It is consumed, so the rest of that
        // gesture also comes to this listener.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(this, emailField);
            return true;
        }
        return false;
    }
}
