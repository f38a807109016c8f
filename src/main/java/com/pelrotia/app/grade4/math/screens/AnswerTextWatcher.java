package com.pelrotia.app.grade4.math.screens;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mirrors what is typed into the hidden input (the soft keyboard's target) into the page's free
 * answer field.
 */
class AnswerTextWatcher implements TextWatcher {

    final ExerciseFragment owner;

    AnswerTextWatcher(ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.webController.setFreeAnswerValue(s.toString());
    }
}
