package com.pelrotia.app.grade4.math.util.questions;

import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Question;

/**
 * Callbacks from the exercise page; onAnswerChecked receives the answer result from
 * ExerciseWebController.
 */
public interface ExerciseListener {
    public void onKeyboardShown();
    public void onKeyboardHidden();
    public void onNumericKeyboardShown();
    public void onExerciseLoaded(Exercise exercise, Question question);
    public void onAnswerChecked(boolean correct);
    public void onFreeAnswerSubmitted(String value);
}
