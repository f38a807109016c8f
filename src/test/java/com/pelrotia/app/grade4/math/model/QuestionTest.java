/*
 * A Robolectric test that builds TEXTINPUT questions through typed() and checks isCorrect for a
 * numeric answer and a word answer, plus getInputPrefix. FeatureFlags is initialised with the
 * application before any answer is judged.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How a typed answer is judged, and the joker's start of it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private static Question typed(String answer, Question.KeyboardType keyboard) {
        Question question = new Question();
        question.setType(Question.AnswerType.TEXTINPUT);
        question.setKeyboard(keyboard);
        question.setAnswer(answer);
        return question;
    }

    @Test
    public void numbersCompareByValueAndWordsIgnoringCase() {
        FeatureFlags.init(RuntimeEnvironment.getApplication());
        Question number = typed("3528", Question.KeyboardType.NUMERICKEYBOARD);
        assertTrue(number.isCorrect("3,528"));
        // "3,528" with a thousands separator and " 3528.00 " with spaces and decimals both equal
        // 3528 in value.
        assertTrue(number.isCorrect(" 3528.00 "));
        assertFalse(number.isCorrect("3529"));
        // Text that is not a number counts as wrong; it does not raise an error.
        assertFalse(number.isCorrect("abc"));
        // For the answer 3528 the prefix is its first two characters, "35".
        assertEquals("35", number.getInputPrefix());

        Question word = typed("odd", Question.KeyboardType.STANDARDKEYBOARD);
        assertTrue(word.isCorrect(" ODD"));
        // Case and surrounding spaces are ignored, but a shortened word such as "od" still counts
        // as wrong.
        assertFalse(word.isCorrect("od"));
    }
}
