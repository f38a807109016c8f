/*
 * Replaces the system keyboard with an on-screen decimal pad for an answer field in a fragment.
 * The constructor loads the pad and hides the system input method. attachEditText adds focus,
 * click and touch listeners that call showKeyboard and close, while KeyboardActionHandler edits
 * the text and passes it to the ExerciseWebController callback. Showing and hiding also ask the
 * callback to scroll by the keyboard height, and release detaches everything.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.app.Activity;
import android.app.Fragment;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.R;

public class DecimalKeyboard {

    ExerciseWebController callback;

    private KeyboardView keyboardView;

    private EditText editText;

    final String separator;

    final int separatorCode;

    Fragment fragment;

    final static String LOG_TAG = DecimalKeyboard.class.getName();

    public DecimalKeyboard(Fragment fragment, int keyboardInt, int editTextInt, final ExerciseWebController callback) {

    	this.fragment = fragment;

        keyboardView = (KeyboardView) this.fragment.getActivity().findViewById(keyboardInt);

        keyboardView.setKeyboard(new Keyboard(this.fragment.getActivity(), R.layout.decimal_keyboard));
        keyboardView.setPreviewEnabled(false);
        // actionListener is a field initializer, so it is already set when the constructor body
        // reaches this line.
        keyboardView.setOnKeyboardActionListener(actionListener);

        this.fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        separator = this.fragment.getResources().getString(R.string.decimal_separator);
        // The separator key code comes from a string resource and must parse as an int.
        separatorCode = Integer.parseInt(this.fragment.getResources().getString(R.string.decimal_separator_code));

        this.callback = callback;

        // With 0 or less no field is attached, and setEditTextFocusable and release then leave
        // every field alone.
        if (editTextInt > 0) {
        	this.editText = (EditText) this.fragment.getView().findViewById(editTextInt);

        	attachEditText(editTextInt);
        }
    }

    final void hideKeyboard(boolean scroll) {
        setEditTextFocusable(false);

        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);

        if (callback != null && scroll) {
        	callback.scrollDownToAnswerField(getKeyboardHeight());
        }
    }

    private int getKeyboardHeight() {
    	int h = keyboardView.getMeasuredHeight();
    	// Before layout the measured height is 0, so 30% of the screen height plus 3 is used
    	// instead; e.g. 1920 px gives 579.
    	return (h < 1) ? (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.3 + 3) : h;

    }

    public void close() {
        hideKeyboard(true);
    }

    public void attachEditText(final int editTextInt) {
        EditText text = (EditText) this.fragment.getActivity().findViewById(editTextInt);

        text.setOnFocusChangeListener(new FocusListener(this));

        text.setOnClickListener(new ClickListener(this));

        text.setOnTouchListener(new TouchListener(this));

        text.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void showKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides any system soft input using the tapped view's window token.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        if (callback != null) {
        	callback.scrollUpToAnswerField(getKeyboardHeight(), false);
        }
    }

    public void setEditTextFocusable(boolean focusable) {
        if (editText != null) {
            editText.setFocusable(focusable);
            editText.setFocusableInTouchMode(focusable);
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardActionHandler(this);

    /**
     * Time of the last focus change in milliseconds, set by FocusListener.
     */
    long lastFocusTime = 0;

    public long getLastFocusTime() {
    	return lastFocusTime;
    }

    public void release() {
        // After this, showKeyboard and hideKeyboard would dereference nulls, so the object can no
        // longer be used.
        callback = null;
        keyboardView = null;
        fragment = null;

        if (editText != null) {
            editText.setOnTouchListener(null);
            editText.setOnClickListener(null);
            editText.setOnFocusChangeListener(null);
        }
    }
}
