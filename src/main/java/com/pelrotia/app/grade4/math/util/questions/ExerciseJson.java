/*
 * Builds the payload the HTML exercise page receives for one question. The constructor resets
 * every field, then fills the labels, language, hint flag and asset URLs from the exercise and
 * question, then fills the fields of whichever answer type applies, and last applies the
 * sequential-exercise rules. toJson serializes the fields with Gson, so the field names, spelling
 * included, become the JSON keys. The getters expose the same values to Java callers.
 */
package com.pelrotia.app.grade4.math.util.questions;

import android.text.TextUtils;

import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ExerciseJson {

    private static final String TAG = ExerciseJson.class.getName();
    /**
     * Static, so Gson leaves NUMBER and TEXT out of the JSON; they are the two values the input
     * field can take.
     */
    public static String NUMBER = "number";
    public static String TEXT = "text";

    private String exerciceLabel;
    private String questionLabel;
    /**
     * Set only for multiple-choice questions; rightChoice is an index into this array and stays 0
     * for other types.
     */
    private Object[] choices;
    private int rightChoice;
    private String exerciceImage;
    private String exerciceMedia;
    private String questionImage;
    private String questionMedia;
    private String input;
    /**
     * For text selection, a string of span elements with a trailing non-breaking space after each
     * one.
     */
    private String selections;
    private boolean clearContext;
    private boolean hasHint;
    private String language;

    public ExerciseJson(Exercise exercise, Question question, String baseUrl) {
        this.exerciceLabel = null;
        this.questionLabel = null;
        this.choices = null;
        this.rightChoice = 0;
        this.exerciceImage = null;
        this.exerciceMedia = null;
        this.questionImage = null;
        this.questionMedia = null;
        this.input = null;
        this.selections = null;
        this.clearContext = true;
        this.hasHint = false;
        this.language = null;
        initCommon(exercise, question, baseUrl);
        // The branches are tested in this order and at most one runs. A question matching none
        // leaves choices, input and selections null, and Gson omits null fields by default.
        if (question.isMultipleChoice()) {
            initMultipleChoice(question);
        } else if (question.isTextInput()) {
            initTextInput(question);
        } else if (question.isTextSelection()) {
            initTextSelection(question);
        }
        // Runs last so that the position prefix lands on the final label, including the
        // instructions label that initTextSelection sets.
        initSequentialSpecialRules(exercise, question);
    }

    /**
     * HTML encodes the string and preserves its new lines by replacing them by HTML line breaks.
     */
    private String htmlString(String string) {
        // A lone \r is kept. Example: "a<b\nc" gives "a&lt;b<br>c".
        return TextUtils.htmlEncode(string).replaceAll("(\r\n|\n)", "<br>");
    }

    private void initCommon(Exercise exercise, Question question, String baseUrl) {
        this.exerciceLabel = htmlString(exercise.getText());
        this.questionLabel = htmlString(question.getText());
        this.language = FeatureFlags.getLanguage();
        this.hasHint = exercise.hasContent();
        String baseImageUrl = baseUrl + "images/";
        String baseMediaUrl = baseUrl + "media/";

        // Each of the four optional assets stays null when absent. Notes and question hints become
        // image URLs, and tips and solutions become media URLs.
        if (exercise.getNote() != null) {
            exerciceImage = baseImageUrl + exercise.getNote();
        }

        if (exercise.getTip() != null) {
            exerciceMedia = baseMediaUrl + exercise.getTip();
        }

        if (question.getHint() != null) {
            questionImage = baseImageUrl + question.getHint();
        }

        if (question.getSolution() != null) {
            questionMedia = baseMediaUrl + question.getSolution();
        }
    }

    private void initMultipleChoice(Question question) {
        this.choices = question.getChoices().toArray();
        this.rightChoice = question.getAnswerIndex();
    }

    private void initSequentialSpecialRules(Exercise exercise, Question question) {
        //if first question of the sequence we need to clear context else not
        boolean isSequential = exercise.getType() == Exercise.ExerciseType.SEQUENTIAL;
        if (isSequential) {
            // Position 1 starts the sequence, so only that question has the page clear its
            // context; later questions keep it.
            if (question.getPosition() == 1) {
                this.clearContext = true;
            } else {
                this.clearContext = false;
            }

            // For example, position 2 turns "Add" into "2) Add". The prefix is added after HTML
            // encoding, to the already encoded label.
            this.questionLabel = question.getPosition() + ") " + this.questionLabel;
        } else {
            this.clearContext = true;
        }
    }

    private void initTextInput(Question question) {
        if (question.getKeyboard().equals(Question.KeyboardType.NUMERICKEYBOARD)) {
            input = NUMBER;
        } else {
            input = TEXT;
        }
    }

    private void initTextSelection(Question question) {
        String text = question.getText();
        String answer = question.getAnswer();
        // Marker that separates the selectable pieces inside the question text.
        final String START = "# #";

        // Convert the answer (string) into the array position (int) of right selection
        List<Integer> answerList = new ArrayList<>();
        try {
            // The answer is either one number or a semicolon list, for example "0;4" gives [0, 4].
            if (answer.indexOf(";") != -1) {
                StringTokenizer tokens = new StringTokenizer(answer, ";");
                while (tokens.hasMoreTokens()) {
                    answerList.add(Integer.parseInt(tokens.nextToken()));
                }
            } else {
                answerList.add(Integer.parseInt(answer));
            }
        } catch (NumberFormatException e) {
            // A token that is not a number is logged. Tokens parsed before it stay in the list,
            // and later ones are dropped.
            Logger.error(TAG, "initTextSelection with question " + question.getImageUrl(), e);
        }

        // Convert the text (HTML) into the list of selections (array)
        List<String> selectionList = new ArrayList<>();
        // Splits on each marker and strips '#' from every piece except the last; for example, "a#
        // #b# #c" gives ["a", "b", "c"].
        while (text.indexOf(START) != -1) {
            selectionList.add(text.substring(0, text.indexOf(START)).replace("#", ""));
            text = text.substring(text.indexOf(START) + START.length());
        }
        selectionList.add(text);

        selections = "";
        for (int i = 0; i < selectionList.size(); i++) {
            // Blank pieces produce no span but still use up an index, so the answer numbers keep
            // pointing at the original positions.
            if (selectionList.get(i).trim().length() >= 1) {
                // For a text selection, the answer is the array position, times 2
                String text2 = (answerList.contains(i*2)) ? "<span class=\"selectable right\">" + selectionList.get(i) + "</span>" : "<span class=\"selectable\">" + selectionList.get(i) + "</span>";
                // For example, with pieces ["a", "b", "c"] and answer "2", only "b" (index 1) gets
                // the "selectable right" class.
                selections += text2 + "&nbsp;";
            }
        }

        // The label shows the instructions, because the question text carries the selection
        // markers; it is encoded like the other labels.
        questionLabel = htmlString(question.getInstructions());
    }

    public Object[] getChoices() {
        return choices;
    }

    public String getExerciceImage() {
        return exerciceImage;
    }

    public String getExerciceLabel() {
        return exerciceLabel;
    }

    public String getExerciceMedia() {
        return exerciceMedia;
    }

    public String getInput() {
        return input;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getQuestionLabel() {
        return questionLabel;
    }

    public String getQuestionMedia() {
        return questionMedia;
    }

    public int getRightChoice() {
        return rightChoice;
    }

    public String getSelections() {
        return selections;
    }

    public boolean isClearContext() {
        return clearContext;
    }

    /**
     * Each call logs the full JSON at warning level before returning it.
     */
    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        Logger.warning(TAG, "Sending JSON to HTML5: " + json);
        return json;
    }
}
