/*
 * Builds a list of entries from a chapter's exercises, then hands them out in random order without
 * repeats until all are used, and then starts a new round. An exercise's questions are those whose
 * video url matches the exercise's image url. A sequential exercise with questions becomes one
 * entry, and any other exercise gives one entry per question. nextQuestion first steps through the
 * current sequence and only then draws a new entry, loading the exercise and question data through
 * the DAOs at that point. After release the selector holds no list or DAOs and cannot serve
 * questions.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.content.Context;

import com.pelrotia.app.grade4.math.dao.ResourceDao;
import com.pelrotia.app.grade4.math.dao.UniqueItemDao;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks questions at random from the exercises of a chapter.
 */
public class QuestionSelector {

    private UniqueItemDao questionDao;

    private ResourceDao exerciseDao;

    private ArrayList<Entry> entries = new ArrayList<>();

    /**
     * Counts the undrawn entries, which sit in positions 0..remaining-1 of the list. -1 means the
     * chapter had no questions.
     */
    private int remaining = -1;

    private QuestionSequence currentQuestion;

    private Random random = new Random();

    public QuestionSelector(Context context, List<Exercise> exercises) {
        questionDao = new UniqueItemDao(context);
        exerciseDao = new ResourceDao(context);

        for (Exercise e : exercises) {
            Question q = new Question();
            q.setVideoUrl(e.getImageUrl());

            List<Question> questions = questionDao.listByExample(q);

            if (e.getType() == Exercise.ExerciseType.SEQUENTIAL && questions.size() > 0) {
                addEntry(e, questions.get(0), true);
            } else {
                for (Question qu : questions) {
                    addEntry(e, qu, false);
                }
            }
        }

        remaining = entries.size() > 0 ? entries.size() : -1;
    }

    /**
     * Moving the pick to the end keeps the undrawn entries at the front. From [A,B,C,D] with
     * remaining 4, taking index 1 gives [A,C,D,B], with A, C and D still in 0..2.
     */
    private Entry takeAt(int position) {
        Entry e = entries.get(position);
        entries.remove(position);
        entries.add(e);
        return e;
    }

    private void addEntry(Exercise e, Question q, boolean isSequential) {
        Entry entry = new Entry();
        entry.setExerciseId(e.getImageUrl());
        entry.setQuestionId(q.getImageUrl());
        entry.setSequential(isSequential);
        entries.add(entry);
    }

    public void clearCurrent() {
        currentQuestion = null;
    }

    public void release() {
        questionDao = null;
        exerciseDao = null;
        currentQuestion = null;
        entries.clear();
        entries = null;
        random = null;
    }

    public QuestionSequence nextQuestion() throws IllegalAccessException {

        if (remaining == -1) {
            throw new IllegalAccessException("Chapter does not have questions");
        }

        // An unfinished sequence is continued before any new draw, and clearCurrent forces a fresh
        // draw.
        if (currentQuestion != null) {
            if (currentQuestion.hasNext()) {
                currentQuestion.advance();
                return currentQuestion;
            }
        }

        Entry select;

        switch (remaining) {
            case 1:
                // the last item
                select = takeAt(0);
                break;
            // Every entry has been drawn, so the round restarts over the whole list. With 3
            // entries the fourth call resets remaining to 3, draws one and leaves 2.
            case 0:
                remaining = entries.size();
                select = takeAt(random.nextInt(remaining));
                break;
            default:
                select = takeAt(random.nextInt(remaining));
                break;
        }

        remaining--;

        currentQuestion = new QuestionSequence();

        // get exercise data
        Exercise e = new Exercise();
        e.setImageUrl(select.getExerciseId());
        currentQuestion.setSession(exerciseDao.getByExample(e));

        Question q = new Question();
        // A sequential entry reloads all questions of its exercise, while any other entry loads
        // its single question by id.
        if (select.isSequential()) {
            // get all questions
            q.setVideoUrl(select.getExerciseId());
            currentQuestion.setQuestions(questionDao.listByExample(q));
        } else {
            // normal question
            q.setImageUrl(select.getQuestionId());
            currentQuestion.setQuestion(questionDao.getByExample(q));
        }

        // currentQuestion has already been replaced when these throw.
        if (currentQuestion.getSession() == null) {
            throw new IllegalAccessException("Can't find the exercice, OMG");
        } else if (currentQuestion.getCurrent() == null) {
            throw new IllegalAccessException("Can't find the question, OMG");
        }

        return currentQuestion;
    }

    /**
     * Holds only ids and the sequential flag, and the data is fetched again each time the entry is
     * drawn.
     */
    private class Entry {

        private String exerciseId;

        private String questionId;

        private boolean sequential;

        public String getExerciseId() {
            return exerciseId;
        }

        public void setExerciseId(String exerciseId) {
            this.exerciseId = exerciseId;
        }

        public void setSequential(boolean sequential) {
            this.sequential = sequential;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public boolean isSequential() {
            return this.sequential;
        }

    }
}
