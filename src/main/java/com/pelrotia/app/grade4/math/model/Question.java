/*
 * Holds one quiz question: its scoring, timing and retry numbers, text fields, up to four answer
 * choices, media URLs, and the answer and keyboard types. Text, instructions, answer, the four
 * choices and the comment go through StringCipher on set and get, so those fields hold encoded
 * values; hint, solution and the URLs are stored as given. getChoices, getAnswerIndex and
 * getInputPrefix derive display data from the decoded answer and choices. isCorrect checks a user
 * entry against the answer, either as text or, with the numeric keyboard, as a parsed number.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.crypto.StringCipher;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Question {

    private long id;

    private long timestamp;

    private int position;
    private int points;
    private int timeLimitSeconds;
    private int attempts;
    private int retries;
    private int delay;

    private String text;
    private String instructions;
    private String hint;
    private String solution;
    private String answer;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    private String comment;

    private String imageUrl;
    private String videoUrl;
    private String audioUrl;

    private AnswerType type;
    private KeyboardType keyboard;

    public Question() {
    }

    /**
     * Throws NullPointerException when no type has been set, as do the other two type checks
     * below, because equals is called on getType().
     */
    public boolean isMultipleChoice() {
        return getType().equals(AnswerType.MULTIPLECHOICE);
    }

    /**
     * Choices whose decoded value is null are skipped, so later choices move up: with choice2
     * unset, choice3 sits at index 1, and list positions can then differ from choice numbers.
     */
    public List<String> getChoices() {
        String[] choices = {getChoice1(), getChoice2(), getChoice3(), getChoice4()};

        List<String> list = new ArrayList<>();
        for (String choice : choices) {
            if (choice != null) {
                list.add(choice);
            }
        }
        return list;
    }

    // the stored answer is a 1-based choice number
    public int getAnswerIndex() {
        // Example: answer "3" gives index 2 and answer "0" gives -1. A non-numeric answer makes
        // parseInt throw NumberFormatException, which is logged, and 0 is returned.
        int index = 0;
        try {
            index = Integer.parseInt(getAnswer()) - 1;
        } catch (NumberFormatException e) {
            Logger.error("", "", e);
        }
        return index;
    }

    public boolean isTextSelection() {
        return getType().equals(AnswerType.TEXTSELECTION);
    }

    public boolean isTextInput() {
        return getType().equals(AnswerType.TEXTINPUT);
    }

    public String getInputPrefix() {
        // Keeps the first two characters of a text-input answer, or one if it has a single
        // character: "42" gives "42", "7" gives "7" and "123" gives "12". Other answer types, a
        // null answer and an empty one all give "".
        String prefix = getAnswer();
        if (isTextInput() && (prefix != null) && !prefix.isEmpty()) {
            prefix = prefix.substring(0, (prefix.length() > 1) ? 2 : 1);
        } else {
            prefix = "";
        }
        return prefix;
    }

    public long getId() {
        return id;
    }

    public void setTypeIndex(int index) {
        // Ordinal mapping: 0 UNKNOWN, 1 TEXTSELECTION, 2 TEXTINPUT, 3 MULTIPLECHOICE. Indexes
        // outside 0 to 3 throw ArrayIndexOutOfBoundsException, and reordering the enum changes the
        // meaning of stored values.
        type = AnswerType.values()[index];
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyboard(KeyboardType keyboard) {
        this.keyboard = keyboard;
    }

    public void setType(AnswerType type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = StringCipher.encrypt(text);
    }

    public int getPosition() {
        return position;
    }

    public void setKeyboardIndex(int index) {
        // Same ordinal scheme for keyboards: 0 NOKEYBOARD, 1 STANDARDKEYBOARD, 2 NUMERICKEYBOARD.
        keyboard = KeyboardType.values()[index];
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setInstructions(String instructions) {
        this.instructions = StringCipher.encrypt(instructions);
    }

    public AnswerType getType() {
        return type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public KeyboardType getKeyboard() {
        return keyboard;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getText() {
        return StringCipher.decrypt(text);
    }

    public void setTimeLimitSeconds(int timeLimitSeconds) {
        this.timeLimitSeconds = timeLimitSeconds;
    }

    public void setAnswer(String answer) {
        this.answer = StringCipher.encrypt(answer);
    }

    public String getInstructions() {
        return StringCipher.decrypt(instructions);
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setChoice1(String choice1) {
        this.choice1 = StringCipher.encrypt(choice1);
    }

    public String getHint() {
        return hint;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setChoice2(String choice2) {
        this.choice2 = StringCipher.encrypt(choice2);
    }

    public String getSolution() {
        return solution;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setChoice3(String choice3) {
        this.choice3 = StringCipher.encrypt(choice3);
    }

    public String getAnswer() {
        return StringCipher.decrypt(answer);
    }

    public void setChoice4(String choice4) {
        this.choice4 = StringCipher.encrypt(choice4);
    }

    public String getChoice1() {
        return StringCipher.decrypt(choice1);
    }

    public void setComment(String comment) {
        this.comment = StringCipher.encrypt(comment);
    }

    public String getChoice2() {
        return StringCipher.decrypt(choice2);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getChoice3() {
        return StringCipher.decrypt(choice3);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getChoice4() {
        return StringCipher.decrypt(choice4);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getComment() {
        return StringCipher.decrypt(comment);
    }

    // numeric answers are compared as numbers after stripping everything but digits and the locale's separator
    public boolean isCorrect(String answer) {
        boolean result;
        // The entry must be non-null because it is trimmed first. Any keyboard other than the
        // numeric one, including none set, falls back to a case-insensitive text match against the
        // decoded answer.
        String choice = answer.trim();
        if (getKeyboard() != KeyboardType.NUMERICKEYBOARD) {
            result = getAnswer().equalsIgnoreCase(choice);
        } else {
            try {
                DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(FeatureFlags.getLocale());

                String pattern;
                // French keeps the comma as its decimal separator and every other language keeps
                // the dot; the stored answer and the entry are stripped with the same pattern.
                if (FeatureFlags.getLanguage().equals("fr")) {
                    pattern = "[^0-9,]";
                } else {
                    pattern = "[^0-9\\.]";
                }

                String answerEntry = getAnswer().replaceAll(pattern, "");
                String inputEntry = choice.replaceAll(pattern, "");

                // Example with an English locale: answer "1.50" and entry " 1.5 cm" both reduce to
                // a parse of 1.5 and match. An entry with no digits becomes "", which parse
                // rejects with ParseException, so the result is false.
                double input = numberFormat.parse(inputEntry).doubleValue();
                double answerNumber = numberFormat.parse(answerEntry).doubleValue();
                // Compares the parsed doubles, so "0.1" and "0.10" match because both parse to the
                // same value.
                result = input == answerNumber;
            } catch (ParseException e) {
                Logger.error(Question.class.getName(), "Error while parsing answer", e);
                result = false;
            }
        }
        return result;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getPoints() {
        return points;
    }

    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }

    public int getTimeLimitMillis() {
        // Example: 45 seconds gives 45000; the int product stays exact only up to 2147483 seconds.
        return (getTimeLimitSeconds() * 1000);
    }

    public int getAttempts() {
        return attempts;
    }

    public int getRetries() {
        return retries;
    }

    @Override
    public String toString() {
        return StringCipher.decrypt(text);
    }

    public int getDelay() {
        return delay;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean hasSingleRetry() {
        return getRetries() == 1;
    }

    public String getFileName() {
        // Removes every '#', then turns a dash with whitespace around it into "__", then turns any
        // run of two or more whitespace characters into "__". The dash rule must run first: "a  -
        // b" becomes "a__b", whereas collapsing the spaces first would leave "a__-__b". Example:
        // "Unit 3 - Fractions #2" gives "Unit 3__Fractions 2".
        return getText().replace("#", "").replaceAll("\\s+-\\s+", "__").replaceAll("\\s\\s+", "__");
    }

    public enum KeyboardType {
        NOKEYBOARD, STANDARDKEYBOARD, NUMERICKEYBOARD
    }

    public enum AnswerType {
        UNKNOWN, TEXTSELECTION, TEXTINPUT, MULTIPLECHOICE
    }
}
