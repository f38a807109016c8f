package com.pelrotia.app.grade4.math.util.questions;

import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Question;

import java.util.List;

/**
 * Gives the current question, taking care of whether it should be
 * read from a pre-fetched list or from a single question
 */
public class QuestionSequence {

    private Question singleQuestion;

    private List<Question> questions;

    private Exercise session;

    private int index = 0;

    private boolean hasList;

    /**
     * Not bounds-checked: check hasNext first, or getCurrent throws past the end of the list.
     */
    public void advance() {
        index++;
    }

    public void setSession(Exercise e) {
        session = e;
    }

    public void setQuestion(Question q) {
        singleQuestion = q;
    }

    public void setQuestions(List<Question> questions) {

        index = 0;
        // Once a list is set, getCurrent ignores setQuestion. A null list makes getCurrent throw.
        hasList = true;

        this.questions = questions;
    }

    public Question getCurrent() {
        return (hasList) ? questions.get(index) : singleQuestion;
    }

    /**
     * @return boolean    TRUE when a list is set and another question
     * follows the current one
     */
    public boolean hasNext() {
        return hasList && questions != null && index + 1 < questions.size();
    }

    public Exercise getSession() {
        return session;
    }
}
