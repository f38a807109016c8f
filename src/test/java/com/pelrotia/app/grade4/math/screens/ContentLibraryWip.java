package com.pelrotia.app.grade4.math.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.ContentListActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.PhoneDownloads;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UniqueItemDao;
import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.DownloadQueue;
import com.pelrotia.app.grade4.math.util.download.UpdateTask;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.widget.ContentRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentLibraryWip {

    private Context app;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{AppDatabaseFactory.class, DownloadQueue.class, DownloadManager2.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhoneDownloads.install();
        TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private NavigationActivity library() {
        TestApp.storage();
        NavigationActivity activity = Robolectric.buildActivity(ContentListActivity.class).setup().get();
        TestApp.idle(1000);
        return activity;
    }

    private static ContentRow row(NavigationActivity activity) {
        return (ContentRow) ((ViewGroup) activity.findViewById(R.id.contentTable)).getChildAt(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
            TestApp.idle(100);
        }
    }

    private static List<String> download(boolean succeed) throws Exception {
        final List<String>[] urls = new List[1];
        await(() -> !(urls[0] = PhoneDownloads.finish(succeed)).isEmpty());
        return urls[0];
    }

    private Content pack() {
        return new DownloadDao(app).findByUniqueId("g4math");
    }

    private void installBundledPack() {
        TestApp.storage();
        JsonLoader.load(app.getResources().openRawResource(R.raw.json), app);
        DownloadManager2.getInstance(app).prepareJob(UpdateTask.create(pack(), null));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestApp.idle(500);
    }

    @Test
    public void probeLaunch() throws Exception {
        NavigationActivity activity = TestApp.launch().get();
        for (int i = 0; i < 30; i++) {
            List<String> u = PhoneDownloads.finish(true);
            Thread.sleep(100);
            TestApp.idle(500);
            System.out.println("PROBE " + activity.getCurrentFragment() + " " + u + " " + new com.pelrotia.app.grade4.math.dao.QuizDao(app).listAll().size() + " " + ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void theLibraryListsTheCatalogue() {
        NavigationActivity activity = library();

        assertEquals("Grade 4 Maths", ((TextView) row(activity).findViewById(R.id.contentName)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.contentTable)).getChildCount());
    }

    @Test
    public void downloadingAPackInstallsItAndItsThemesOpen() throws Exception {
        // after a reset of the contents, packs come from the server, not from the app
        Preferences.getInstance(app).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        NavigationActivity activity = library();
        row(activity).findViewById(R.id.actionButton).performClick();

        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", download(true).get(0));
        await(() -> pack().isInstalled());
        TestApp.idle(1000);
        row(activity).findViewById(R.id.actionButton).performClick();
        TestApp.idle(1000);

        assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
        assertEquals("g4math", Preferences.getInstance(app).getSelectedUid());
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        Preferences.getInstance(app).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        NavigationActivity activity = library();
        row(activity).findViewById(R.id.actionButton).performClick();
        download(false);
        TestApp.idle(1000);
        Thread.sleep(1000);
        TestApp.idle(1000);
        assertFalse(pack().isInstalled());

        row(activity).findViewById(R.id.actionButton).performClick();

        assertEquals(1, download(true).size());
        await(() -> pack().isInstalled());
    }

    @Test
    public void deletingAPackRemovesItsRowsAndFiles() throws Exception {
        installBundledPack();
        NavigationActivity activity = library();
        File book = new File(ContextPaths.getBookPath(app, "g4math"));
        assertTrue(new File(book, "export.xml").isFile());

        row(activity).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> !pack().isInstalled());

        assertFalse(book.exists());
        assertEquals(0, new LessonDao(app).listAll().size());
        assertEquals(0, new UniqueItemDao(app).listAll().size());
        assertEquals(2, new ContentItemDao(app).listAll().size());
    }
}
