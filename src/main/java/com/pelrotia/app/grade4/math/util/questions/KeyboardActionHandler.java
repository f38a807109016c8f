/*
 * Applies decimal-pad key presses to the focused answer field and sends the result to the exercise
 * callback. Text is always edited at its end, the separator and the number of decimal digits are
 * limited, and the value is normalized before it is passed on.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;

class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {

	final DecimalKeyboard keyboard;

	KeyboardActionHandler(DecimalKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
    public void onKey(int primaryCode, int[] keyCodes) {

        View focusedView = keyboard.fragment.getActivity().getWindow().getCurrentFocus();

        // The class must match exactly, so EditText subclasses are ignored.
        if (focusedView != null && focusedView.getClass() == EditText.class) {

            EditText edittext = (EditText) focusedView;
            Editable editable = edittext.getText();

            // Edits go at the end of the text, whatever the cursor position.
            int caretPosition = editable.toString().length();

            boolean containsDecimalPoint = editable.toString().contains(keyboard.separator);

            boolean decimalKeyPressed = (keyboard.separatorCode == primaryCode);

            // At most 12 digits after the separator; e.g. with a . separator, "3.141592653589"
            // refuses another digit but still allows delete and clear.
            boolean rightLimitReached = (containsDecimalPoint) ? (editable.toString().substring(editable.toString().indexOf(keyboard.separator) + 1).length() >= 12) : false;

            if (primaryCode == Keyboard.KEYCODE_DONE) {
                keyboard.hideKeyboard(false);

                keyboard.setEditTextFocusable(false);

                if (keyboard.callback != null) {

                    keyboard.callback.submitFreeAnswer();
                }

            } else if (editable == null) {

                return;

            } else if (primaryCode == Keyboard.KEYCODE_DELETE && caretPosition > 0) {

                editable.delete(caretPosition - 1, caretPosition);

            } else if (primaryCode == 55006) { // clear key

                editable.clear();

            } else {

                // A lone 0 is replaced by the next digit, so 0 then 5 gives 5, while the separator
                // key keeps the 0 and adds the separator after it.
                if (editable.toString().equals("0") && caretPosition > 0 && !decimalKeyPressed) {

                    editable.delete(caretPosition - 1, caretPosition);
                    caretPosition--;
                }

                // The separator is refused when it is already present or when the field is empty;
                // a delete on empty text falls through to here and is also dropped.
                if ((!containsDecimalPoint || !decimalKeyPressed) && (!editable.toString().isEmpty() || !decimalKeyPressed) && !rightLimitReached && primaryCode != Keyboard.KEYCODE_DELETE) {

                    editable.insert(caretPosition, Character.toString((char) primaryCode));
                }
            }

            if (keyboard.callback != null) {

                try {

                    // The flag comes from the text as it was before this key, or from the key
                    // being the separator; if parsing fails, the raw text is sent instead.
                    keyboard.callback.setFreeAnswerValue(NetworkUtils.normalizeDecimal(editable.toString(), containsDecimalPoint || decimalKeyPressed));

                } catch (NumberFormatException nfe) {

                    Logger.error(DecimalKeyboard.LOG_TAG, "Error while settings free answer field value", nfe);

                    keyboard.callback.setFreeAnswerValue(editable.toString());
                }
            }
        }
    }

	@Override
    public void onPress(int primaryCode) {
    }

	@Override
    public void onRelease(int primaryCode) {
    }

	@Override
    public void onText(CharSequence text) {
    }

	@Override
    public void swipeLeft() {
    }

	@Override
    public void swipeRight() {
    }

	@Override
    public void swipeDown() {
    }

	@Override
    public void swipeUp() {
    }
}
