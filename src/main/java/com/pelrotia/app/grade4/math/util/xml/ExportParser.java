/*
 * Turns a decrypted content export into model objects in one forward pass of an XML pull parser,
 * collecting them in an XmlEntry. The loop keeps the latest theme, chapter, exercise and question
 * open and links each new child to the one above it, so elements must come nested in document
 * order. Text-like children fill the open question, or the exercise once the question's end tag
 * has closed it. Any failure, from a bad number or enum name to a child with no parent, ends the
 * parse with a logged error and a null result.
 */
package com.pelrotia.app.grade4.math.util.xml;

import android.util.Xml;

import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;

/**
 * Reads the decrypted export.xml of a content package:
 * <pre>
 * &lt;export&gt;
 *   &lt;content name="..." version="1.0"/&gt;
 *   &lt;theme id order title sortKey start end&gt;
 *     &lt;chapter id level name lesson free premium&gt;
 *       &lt;exercise id order type image media hintImage&gt;
 *         &lt;text&gt;..&lt;/text&gt; &lt;solution&gt;..&lt;/solution&gt;
 *         &lt;question id position points time attempts retries delay type keyboard image media audio&gt;
 *           &lt;text/&gt; &lt;instructions/&gt; &lt;answer/&gt; &lt;choice/&gt; (up to four) &lt;comment/&gt;
 *         &lt;/question&gt;
 *       &lt;/exercise&gt;
 *     &lt;/chapter&gt;
 *   &lt;/theme&gt;
 * &lt;/export&gt;
 * </pre>
 * Names follow the model setters. The content uid is the book id, and each element's parent id
 * links it to its parent. Ids are full unique ids starting with the book id, as the prefix
 * deletes of the DAOs expect.
 */
public final class ExportParser {

    private static final String TAG = ExportParser.class.getName();

    private ExportParser() {
    }

    /**
     * Returns null when the document cannot be read.
     */
    public static XmlEntry parse(Reader reader, String bookId) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // The content row is marked installed and keyed by the book id before any element is
            // read.
            Content content = new Content();
            content.setUid(bookId);
            content.setInstalled(true);
            XmlEntry entry = new XmlEntry(content);
            // Current ancestors; each stays set until the next element of its kind replaces it.
            Lesson theme = null;
            Group chapter = null;
            Exercise exercise = null;
            Question question = null;
            // Counts the choice elements of the current question to pick which choice slot to
            // fill.
            int choices = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Clearing the question on its end tag routes later text and solution elements to
                // the exercise instead.
                if (event == XmlPullParser.END_TAG && parser.getName().equals("question")) {
                    question = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("content")) {
                    content.setName(parser.getAttributeValue(null, "name"));
                    // A missing version attribute parses as 0.0; a non-numeric one throws and the
                    // whole parse returns null.
                    content.setVersion(Float.parseFloat(attr(parser, "version", "0")));
                } else if (name.equals("theme")) {
                    theme = new Lesson();
                    theme.setVideoUrl(parser.getAttributeValue(null, "id"));
                    theme.setImageUrl(bookId);
                    theme.setOrder(Integer.parseInt(attr(parser, "order", "0")));
                    theme.setTitle(parser.getAttributeValue(null, "title"));
                    theme.setSortKey(parser.getAttributeValue(null, "sortKey"));
                    theme.setIconUrl(parser.getAttributeValue(null, "start"));
                    theme.setBannerUrl(parser.getAttributeValue(null, "end"));
                    entry.getLessons().add(theme);
                } else if (name.equals("chapter")) {
                    chapter = new Group();
                    chapter.setCategoryKey(parser.getAttributeValue(null, "id"));
                    // Links the chapter to its theme by the theme's id as stored with setVideoUrl;
                    // a chapter before any theme throws a NullPointerException, caught below.
                    chapter.setKey(theme.getVideoUrl());
                    chapter.setLevel(Integer.parseInt(attr(parser, "level", "0")));
                    chapter.setName(parser.getAttributeValue(null, "name"));
                    chapter.setTitle(parser.getAttributeValue(null, "lesson"));
                    // parseBoolean gives true only for "true" in any letter case; a missing
                    // attribute reads as false.
                    chapter.setFree(Boolean.parseBoolean(parser.getAttributeValue(null, "free")));
                    chapter.setPremium(Boolean.parseBoolean(parser.getAttributeValue(null, "premium")));
                    entry.getGroups().add(chapter);
                } else if (name.equals("exercise")) {
                    exercise = new Exercise();
                    exercise.setImageUrl(parser.getAttributeValue(null, "id"));
                    exercise.setAudioUrl(chapter.getCategoryKey());
                    exercise.setOrder(Integer.parseInt(attr(parser, "order", "0")));
                    // valueOf needs the exact constant name; an unknown type throws
                    // IllegalArgumentException and fails the whole parse.
                    exercise.setType(Exercise.ExerciseType.valueOf(attr(parser, "type", "UNKNOW")));
                    exercise.setNote(parser.getAttributeValue(null, "image"));
                    exercise.setTip(parser.getAttributeValue(null, "media"));
                    exercise.setHint(parser.getAttributeValue(null, "hintImage"));
                    entry.getResources().add(exercise);
                } else if (name.equals("question")) {
                    question = new Question();
                    question.setImageUrl(parser.getAttributeValue(null, "id"));
                    // Parent link: the exercise's id, as stored with setImageUrl.
                    question.setVideoUrl(exercise.getImageUrl());
                    question.setPosition(Integer.parseInt(attr(parser, "position", "0")));
                    question.setPoints(Integer.parseInt(attr(parser, "points", "0")));
                    question.setTimeLimitSeconds(Integer.parseInt(attr(parser, "time", "0")));
                    question.setAttempts(Integer.parseInt(attr(parser, "attempts", "0")));
                    question.setRetries(Integer.parseInt(attr(parser, "retries", "0")));
                    question.setDelay(Integer.parseInt(attr(parser, "delay", "0")));
                    question.setType(Question.AnswerType.valueOf(attr(parser, "type", "UNKNOWN")));
                    question.setKeyboard(Question.KeyboardType.valueOf(attr(parser, "keyboard", "NOKEYBOARD")));
                    question.setHint(parser.getAttributeValue(null, "image"));
                    question.setSolution(parser.getAttributeValue(null, "media"));
                    question.setAudioUrl(parser.getAttributeValue(null, "audio"));
                    entry.getRules().add(question);
                    // Reset for each question so that its first choice element goes to choice1.
                    choices = 0;
                } else if (question != null) {
                    // nextText reads the element's text and leaves the parser on its end tag,
                    // which the loop's next() then steps past; nested tags inside throw.
                    String text = parser.nextText();
                    if (name.equals("text")) {
                        question.setText(text);
                    } else if (name.equals("instructions")) {
                        question.setInstructions(text);
                    } else if (name.equals("answer")) {
                        question.setAnswer(text);
                    } else if (name.equals("comment")) {
                        question.setComment(text);
                    } else if (name.equals("choice")) {
                        // Pre-increment gives 1 for the first choice; a fifth or later choice also
                        // lands in the default branch and overwrites choice4.
                        switch (++choices) {
                            case 1: question.setChoice1(text); break;
                            case 2: question.setChoice2(text); break;
                            case 3: question.setChoice3(text); break;
                            default: question.setChoice4(text); break;
                        }
                    }
                } else if (name.equals("text")) {
                    // Reached only outside a question; an exercise text before any exercise throws
                    // and the parse returns null.
                    exercise.setText(parser.nextText());
                } else if (name.equals("solution")) {
                    exercise.setSolution(parser.nextText());
                }
            }
            return entry;
        } catch (Exception e) {
            // Every exception, the unchecked ones above included, is logged with the book id and
            // turned into a null result.
            Logger.error(TAG, "Error while parsing export of " + bookId, e);
            return null;
        }
    }

    /**
     * A missing attribute falls back to the given default, e.g. no order attribute yields "0" and
     * so order 0.
     */
    private static String attr(XmlPullParser parser, String name, String fallback) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? fallback : value;
    }
}
