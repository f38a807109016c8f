/*
 * Shared modal form that collects an email address along with a rules-acceptance checkbox and an
 * optional newsletter checkbox. onViewCreated finds the views, builds the underlined rules link,
 * prefills the address, restores the saved acceptance and attaches listeners; subclasses supply
 * the accept label, rules title and rules URL. submit validates the address and checkbox, saves
 * the email and acceptance, passes the email to CampaignObservable and, when online and ticked,
 * subscribes to the newsletter. The next screen is a CardScratchFragment.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.EmailUtils;
import com.pelrotia.app.grade4.math.util.KeyboardUtil;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.CampaignMailer;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

import java.util.ArrayList;

abstract class EmailFragment extends ModalFragment implements View.OnClickListener,
        View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Set in onCreate and also written by subclasses such as PowerUpEmailFragment.
     */
    protected Preferences preferences;
    protected AutoCompleteTextView emailField;
    private CheckBox rulesCheckBox;
    private CheckBox newsletterCheckBox;
    private CampaignMailer emailSender;

    /**
     * Sets or clears the field's error: an empty string gets the required message, and a non-empty
     * one that fails EmailUtils.isValid gets the invalid message.
     */
    private boolean validateEmail(String email) {
        boolean valid = false;
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.required_field));
        } else if (!EmailUtils.isValid(email)) {
            emailField.setError(getString(R.string.invalid_field));
        } else {
            emailField.setError(null);
            valid = true;
        }
        return valid;
    }

    /**
     * On tablets the field is widened to 500 dp in pixels. The first suggestion built from the
     * last email used, if any, prefills the field, and the same list feeds the dropdown.
     */
    private void setupEmailField() {
        if (DisplayUtils.isTablet()) {
            emailField.getLayoutParams().width = DisplayUtils.dpToPx(500);
        }
        String lastEmail = FeedbackActivity.getLastEmailUsed(getActivity());
        ArrayList<String> suggestions = EmailUtils.getSuggestions(getActivity(), lastEmail);
        if (!suggestions.isEmpty()) {
            emailField.setText(suggestions.iterator().next());
        }
        emailField.setAdapter(EmailUtils.createAdapter(
                suggestions, lastEmail, getActivity(), android.R.layout.simple_dropdown_item_1line
        ));
    }

    private void bindListeners() {
        emailField.setOnEditorActionListener(this);
        getView().setOnTouchListener(this);
    }

    /**
     * Shows an error on the checkbox while it is unticked and clears it otherwise.
     */
    private boolean validateRules() {
        boolean valid;
        if (!rulesCheckBox.isChecked()) {
            rulesCheckBox.setError(getString(R.string.required_field));
            valid = false;
        } else {
            rulesCheckBox.setError(null);
            valid = true;
        }
        return valid;
    }

    private void openRulesLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getRulesUrl())));
    }

    @Override
    public ModalFragment createNextScreen() {
        return new CardScratchFragment();
    }

    /**
     * Both validations run before the check, so both fields show their errors at once. Email,
     * acceptance and contest email are saved before the network check, so an offline submit stores
     * them yet returns false after the no-network dialog; the newsletter subscription happens only
     * online.
     */
    @Override
    public boolean submit() {
        boolean valid = true;
        // Trimmed, so surrounding spaces are neither checked nor saved, and whitespace-only input
        // counts as empty.
        String email = emailField.getText().toString().trim();
        boolean emailValid = validateEmail(email);
        boolean rulesValid = validateRules();
        if (emailValid && rulesValid) {
            FeedbackActivity.saveLastEmailUsed(getActivity(), email);
            preferences.putBoolean(Preferences.PrefKey.RULES_ACCEPTED, true);
            CampaignObservable.setContestEmail(getActivity(), email);
            if (NetworkUtils.isOnline(getActivity())) {
                if (newsletterCheckBox.isChecked()) {
                    emailSender.subscribe(email, false);
                }
            } else {
                valid = false;
                DialogHelper.showNoNetworkDialog(getActivity());
            }
        } else {
            valid = false;
        }
        return valid;
    }

    @Override
    public String getButtonLabel() {
        return getString(R.string.lets_go);
    }

    @Override
    public int getContentGravity() {
        // Every email subclass centres its content.
        return Gravity.CENTER;
    }

    protected abstract int getAcceptLabelRes();

    protected abstract int getRulesTitleRes();

    protected abstract String getRulesUrl();

    /**
     * Only the rules title is underlined, because the span starts after the label and its trailing
     * space: with label "Accept" and title "rules" the text is "Accept rules" and the span covers
     * indices 7 to 12.
     */
    protected void setupRulesText() {
        TextView rulesText = getView().findViewById(R.id.gameRules);
        String acceptText = getString(getAcceptLabelRes()) + " ";
        SpannableString content = new SpannableString(acceptText + getString(getRulesTitleRes()));
        content.setSpan(new UnderlineSpan(), acceptText.length(), content.length(), 0);
        rulesText.setText(content);
        rulesText.setOnClickListener(this);

        setupEmailField();

        rulesCheckBox.setChecked(preferences.getBoolean(Preferences.PrefKey.RULES_ACCEPTED, false));

        // Widths are known only after layout, so RulesWidthListener matches the rules and
        // newsletter widths on the next global layout.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new RulesWidthListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gameRules) {
            openRulesLink();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance(getActivity());
        emailSender = new CampaignMailer(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.game_email,
                container,
                false
        );
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only an Enter key event hides the keyboard, and a null event does nothing; returning
        // false leaves the action to the default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtil.hideKeyboard(getActivity(), emailField);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard on touch-down anywhere on the root view, and returns false so the
        // touch is not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(getActivity(), emailField);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated; ModalFragment sends it as a screen view on resume.
        trackingName = "Card Register email gift";
        super.onViewCreated(view, savedInstanceState);
        emailField = view.findViewById(R.id.email);
        rulesCheckBox = view.findViewById(R.id.checkBox);
        newsletterCheckBox = view.findViewById(R.id.checkBoxNewsletter);
        setupRulesText();
        bindListeners();
        // Keeps the soft keyboard hidden when the screen opens, even though the field may be
        // prefilled.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
