/*
 * Robolectric tests of installing the bundled package through DownloadManager2.prepareJob, the
 * same path a tile tap takes, and of the rows the install leaves behind, read through
 * ContentItemDao, LessonDao and UniqueItemDao. setUp takes a fresh database and loads the bundled
 * catalogue, so the content row exists before any install. The tests walk the tree of themes,
 * chapters, exercises and questions, draw a chapter test, reinstall over an existing install, and
 * feed in a broken export and a missing one.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UniqueItemDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.pelrotia.app.grade4.math.util.download.DownloadJob;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.UpdateTask;
import com.pelrotia.app.grade4.math.util.questions.QuestionSelector;
import com.pelrotia.app.grade4.math.util.xml.ExportParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.StringReader;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestData.freshApp();
        JsonLoader.load(context.getResources().openRawResource(R.raw.json), context);
    }

    /** The bundled package goes through the same steps as when its tile is tapped. */
    private int install() {
        Content content = new DownloadDao(context).findByUniqueId(TestData.CONTENT_UID);
        DownloadJob job = DownloadManager2.getInstance(context).prepareJob(UpdateTask.create(content, null));
        // Returns the job's status; a completed install is expected to return 777.
        return job.status;
    }

    private List<Question> questionsOf(Exercise exercise) {
        Question example = new Question();
        example.setVideoUrl(exercise.getImageUrl());
        // The example question has only videoUrl set, to the exercise's imageUrl, so the lookup
        // matches questions on that field.
        return new UniqueItemDao(context).listByExample(example);
    }

    @Test
    public void installingTheBundledPackageFillsThemesChaptersExercisesAndQuestions() {
        assertEquals(777, install());

        Content content = new DownloadDao(context).findByUniqueId(TestData.CONTENT_UID);
        assertTrue(content.isInstalled());
        // The installed content is at version 1.0.
        assertEquals(1.0f, content.getVersion(), 0f);

        List<Lesson> themes = new ContentItemDao(context).findByContent(content);
        assertEquals(2, themes.size());
        assertEquals("Whole numbers", themes.get(0).getTitle());
        Set<Question.AnswerType> types = EnumSet.noneOf(Question.AnswerType.class);
        // Answer types and keyboards are collected across every question, so the test can check
        // the package uses all of them.
        Set<Question.KeyboardType> keyboards = EnumSet.noneOf(Question.KeyboardType.class);
        for (Lesson theme : themes) {
            List<Group> chapters = new LessonDao(context).listByUnit(theme);
            assertEquals(2, chapters.size());
            for (Group chapter : chapters) {
                // Each chapter has an html file named by its title under the content's book path.
                assertTrue(new File(ContextPaths.getBookPath(context, TestData.CONTENT_UID), "html/" + chapter.getTitle()).isFile());
                int count = 0;
                for (Exercise exercise : chapter.getItems(context)) {
                    assertTrue(exercise.getText().length() > 0);
                    for (Question question : questionsOf(exercise)) {
                        assertTrue(question.getAnswer().length() > 0);
                        types.add(question.getType());
                        keyboards.add(question.getKeyboard());
                        count++;
                    }
                }
                // Each chapter needs at least six questions, enough for the six distinct draws in
                // the chapter-test test.
                assertTrue(chapter.getName() + " has " + count + " questions", count >= 6);
            }
        }
        // Every answer type except UNKNOWN appears somewhere in the package.
        assertEquals(EnumSet.complementOf(EnumSet.of(Question.AnswerType.UNKNOWN)), types);
        assertEquals(EnumSet.allOf(Question.KeyboardType.class), keyboards);

        Group first = new LessonDao(context).listByUnit(themes.get(0)).get(0);
        Question question = questionsOf(first.getItems(context).get(0)).get(0);
        assertEquals("What is the value of the digit 7 in 47,392?", question.getText());
        // The choice at the answer index of the first question of the first exercise in the first
        // chapter is "7,000".
        assertEquals("7,000", question.getChoices().get(question.getAnswerIndex()));
    }

    @Test
    public void aChapterTestDrawsSixDifferentQuestions() throws Exception {
        install();
        // "g4math.t2" is the uid of the second theme.
        Lesson theme = new ContentItemDao(context).findByUniqueId("g4math.t2");
        Group chapter = new LessonDao(context).listByUnit(theme).get(0);
        QuestionSelector selector = new QuestionSelector(context, chapter.getItems(context));

        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            drawn.add(selector.nextQuestion().getCurrent().getImageUrl());
        }
        // Six draws give six different image urls, so no question repeats within one chapter test.
        assertEquals(6, drawn.size());
    }

    @Test
    public void reinstallingReplacesTheRowsInsteadOfAddingThem() {
        install();
        int questions = new UniqueItemDao(context).listAll().size();
        int chapters = new LessonDao(context).listAll().size();

        assertEquals(777, install());

        // After the second install the question and chapter counts match those of the first, and
        // there are still two themes.
        assertEquals(questions, new UniqueItemDao(context).listAll().size());
        assertEquals(chapters, new LessonDao(context).listAll().size());
        assertEquals(2, new ContentItemDao(context).listAll().size());
    }

    @Test
    public void anUnreadableOrMissingExportGivesNoEntry() {
        // XML cut off inside a chapter tag parses to null.
        assertNull(ExportParser.parse(new StringReader("<export><theme id=\"x.t1\"><chapter"), "x"));
        // No export exists for uid "x", so the loader returns null.
        assertNull(AesCipher.loadExport(context, "x"));
    }
}
