package com.pelrotia.app.grade4.math.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utility class for managing Android soft keyboard.
 *
 */
public class KeyboardUtil {

    /**
     * Hide soft keyboard.
     *
     * @param activity
     *            active Activity that has current focus.
     * @param inputFields
     *            EditText fields whose windows the soft keyboard is hidden from.
     */
    public static void hideKeyboard(Activity activity, EditText... inputFields) {

        // Hides only while an EditText has focus; otherwise the passed fields are ignored. Each
        // field's window token is used in turn, and passing no fields does nothing.
        if (activity.getCurrentFocus() != null
                && activity.getCurrentFocus() instanceof EditText) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            for (EditText editText : inputFields) {
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

}
