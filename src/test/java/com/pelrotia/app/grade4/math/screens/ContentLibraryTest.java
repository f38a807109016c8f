/*
 * Robolectric tests for the content library screen. They cover listing packs from the bundled or
 * served catalogue, downloading and installing packs, retrying a failure, pausing when offline,
 * updating and deleting. Every test starts from a reset app and a running test server, and may
 * edit the served catalogue before launching. The state of a pack's row is read from the drawable
 * resource id on its action button: play, download or retry. PhoneDownloads.finish completes or
 * fails the pending downloads and returns their URLs, which the tests compare with the server's
 * base URL.
 */
package com.pelrotia.app.grade4.math.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.PhoneDownloads;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UniqueItemDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.pelrotia.app.grade4.math.util.download.DownloadQueue;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {

    private Context app;
    private File server;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhoneDownloads.install();
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    /** Launches the app and lets the phone finish the downloads the start asks for until the library shows. */
    private NavigationActivity library() throws Exception {
        // The launch is polled until finish(true) has completed the start's downloads and the
        // library fragment is current, then idled so its rows are laid out.
        NavigationActivity activity = TestApp.launch().get();
        TestApp.until(() -> PhoneDownloads.finish(true) != null && activity.getCurrentFragment() instanceof ContentListFragment);
        TestApp.idle(1000);
        return activity;
    }

    private static ViewGroup rows(NavigationActivity activity) {
        return activity.findViewById(R.id.contentTable);
    }

    private static View button(NavigationActivity activity) {
        return button(activity, 0);
    }

    private static View button(NavigationActivity activity, int row) {
        return rows(activity).getChildAt(row).findViewById(R.id.actionButton);
    }

    private static int icon(NavigationActivity activity) {
        // The resource id the row's button drawable was created from tells play, download and
        // retry apart.
        return shadowOf(((ImageView) button(activity)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> download(boolean succeed) throws Exception {
        // A one-element array lets the lambda store the list returned by finish. Polling stops at
        // the first non-empty result, so the URLs returned are only those pending at that moment.
        final List<String>[] urls = new List[1];
        TestApp.until(() -> !(urls[0] = PhoneDownloads.finish(succeed)).isEmpty());
        return urls[0];
    }

    private Content pack() {
        // g4math is the uid of the bundled pack, as stored in the download rows.
        return new DownloadDao(app).findByUniqueId("g4math");
    }

    private void publish(String from, String to) throws Exception {
        File file = new File(server, "app/grade4-math.json");
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace(from, to).getBytes());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestApp.idle(500);
    }

    @Test
    public void theLibraryListsTheBundledCatalogueWhenTheServerIsOut() throws Exception {
        TestApp.stopServer();
        NavigationActivity activity = library();

        // The greedy (?s) prefix drops everything up to the last Library text, leaving the heading
        // and the pack name.
        assertEquals("Library\nGrade 4 Maths\n", TestApp.texts(activity.findViewById(R.id.summary).getRootView()).replaceAll("(?s).*(Library)", "$1"));
        assertEquals(R.drawable.button_play, icon(activity));
    }

    /**
     * Replaces the opening of the contents array, so this second pack is inserted ahead of the
     * existing entry. Its relative URL is resolved against the PAPERBOY base URL, as the catalogue
     * test asserts.
     */
    private static final String SECOND_PACK = "\"contents\": [{\"id\": \"g4more\", \"name\": \"More Maths\", \"version\": 1.0, \"url\": \"content/more.zip\", \"position\": 1},";

    @Test
    public void aConfigRefreshFromTheServerUpdatesTheCatalogue() throws Exception {
        publish("\"contents\": [", SECOND_PACK);
        NavigationActivity activity = library();

        assertEquals(2, rows(activity).getChildCount());
        assertEquals("More Maths\n", TestApp.texts(rows(activity).getChildAt(1)));
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/more.zip", new DownloadDao(app).findByUniqueId("g4more").getDownloadUrl());
    }

    @Test
    public void downloadingAPackInstallsItAndItsThemesOpen() throws Exception {
        // after a reset of the contents, packs come from the server, not from the app
        Preferences.getInstance(app).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        NavigationActivity activity = library();
        // With bundled packs disabled, the pack starts uninstalled and its button shows the
        // download icon.
        assertEquals(R.drawable.button_download, icon(activity));
        button(activity).performClick();

        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", download(true).get(0));
        // Installation finishes after the download, so the test waits for both the stored flag and
        // the icon before tapping play.
        TestApp.until(() -> pack().isInstalled() && icon(activity) == R.drawable.button_play);
        TestApp.idle(1000);
        button(activity).performClick();
        TestApp.idle(1000);

        assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
        assertEquals("g4math", Preferences.getInstance(app).getSelectedUid());
    }

    @Test
    public void aSecondPackDownloadsFromItsUrlAndInstallsItsOwnRows() throws Exception {
        // One theme holding one chapter with one question, so installing it adds exactly one
        // question row. The XML is encrypted with the app's content keys and zipped as export.xml.
        String export = "<export><content name=\"More Maths\" version=\"1.0\"/><theme id=\"g4more.t1\" order=\"1\" title=\"Decimals\">"
                + "<chapter id=\"g4more.t1.c1\" level=\"1\" name=\"Tenths\"><exercise id=\"g4more.t1.c1.e1\" order=\"1\" type=\"MONOQUESTION\">"
                + "<question id=\"g4more.t1.c1.e1.q1\" type=\"TEXTINPUT\"><text>0.3 + 0.4?</text><answer>0.7</answer></question>"
                + "</exercise></chapter></theme></export>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server, "content/more.zip")))) {
            zip.putNextEntry(new ZipEntry("export.xml"));
            zip.write(AesCipher.encryptWithKeys(export, ApiKeys.XML_ENC_KEY.value, ApiKeys.XML_ENC_IV.value).getBytes());
        }
        publish("\"contents\": [", SECOND_PACK);
        TestApp.installContent();
        // With no selected uid, the launch stops at the library instead of opening a pack.
        Preferences.getInstance(app).setSelectedUid(null);
        NavigationActivity activity = library();
        int questions = new UniqueItemDao(app).listAll().size();
        button(activity, 1).performClick();

        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/more.zip", download(true).get(0));
        // the install marks the pack installed before it writes its questions, the last rows
        TestApp.until(() -> new DownloadDao(app).findByUniqueId("g4more").isInstalled() && new UniqueItemDao(app).listAll().size() > questions);
        assertEquals("Decimals", new ContentItemDao(app).findByContentId("g4more").get(0).getTitle());
        // The bundled pack keeps its two content items, and the five lessons counted include the
        // new pack's chapter.
        assertEquals(2, new ContentItemDao(app).findByContentId("g4math").size());
        assertEquals(5, new LessonDao(app).listAll().size());
        assertEquals(questions + 1, new UniqueItemDao(app).listAll().size());
    }

    private void network(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network and offline sets no active network; the broadcast
        // makes listeners re-read the state.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle(500);
    }

    private static String dialog() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void offlineTheTilesDimNoDownloadStartsAndAQueuedOneIsPaused() throws Exception {
        Preferences.getInstance(app).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        NavigationActivity activity = library();
        network(false);
        // Offline, the tile is drawn at half alpha, and a tap shows the internet error without
        // queuing anything, so finish returns an empty list.
        assertEquals(0.5f, button(activity).getAlpha(), 0f);
        button(activity).performClick();
        assertEquals(app.getString(R.string.internet_error), dialog());
        assertTrue(PhoneDownloads.finish(true).isEmpty());

        network(true);
        TestApp.idle(500);
        button(activity).performClick();
        // The download must be in the queue before the network drops, so the paused notice refers
        // to a running task.
        TestApp.until(() -> DownloadQueue.getInstance(app).hasTasks());
        network(false);

        assertEquals(app.getString(R.string.state_paused_network_unavailable), dialog());
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        Preferences.getInstance(app).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);
        NavigationActivity activity = library();
        button(activity).performClick();
        // The first download fails and the row turns to retry. The second tap must queue exactly
        // one URL and install the pack.
        download(false);
        TestApp.until(() -> icon(activity) == R.drawable.button_retry);
        assertFalse(pack().isInstalled());

        button(activity).performClick();

        assertEquals(1, download(true).size());
        TestApp.until(() -> pack().isInstalled());
    }

    /** An installed pack, not opened yet, of which the server publishes version 2.0; the user taps its tile and says yes. */
    private NavigationActivity acceptUpdate() throws Exception {
        // The installed pack is 1.0, so serving 2.0 gives it an update URL. Tapping its tile then
        // asks whether to update, and the positive button accepts.
        publish("\"version\": 1.0", "\"version\": 2.0");
        TestApp.installContent();
        Preferences.getInstance(app).setSelectedUid(null);
        NavigationActivity activity = library();
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", pack().getUpdateUrl());
        button(activity).performClick();
        TestApp.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void anUpdateReplacesTheInstalledPack() throws Exception {
        File lesson = new File(ContextPaths.getBookPath(app, "g4math"), "html/t1c1.html");
        acceptUpdate();
        // The lesson file is deleted after the update is accepted and before its download
        // completes, so the file reappearing shows that the update rewrote the pack's files.
        assertTrue(lesson.delete());

        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", download(true).get(0));
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertNull(pack().getUpdateUrl());
        assertTrue(lesson.isFile());
    }

    @Test
    public void aFailedUpdateKeepsTheInstalledPackPlayable() throws Exception {
        NavigationActivity activity = acceptUpdate();

        download(false);
        // A failed update also clears the update URL. The 2.5-second idle gives any toast time to
        // appear before the test checks that none did and that the pack still plays.
        TestApp.until(() -> pack().getUpdateUrl() == null);
        TestApp.idle(2500);

        assertTrue(pack().isInstalled());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button_play, icon(activity));
    }

    @Test
    public void ignoringARunningUpdateToDownloadAnotherPackStopsTheUpdateAndKeepsItOffered() throws Exception {
        publish("\"contents\": [", SECOND_PACK);
        NavigationActivity activity = acceptUpdate();
        TestApp.until(() -> DownloadQueue.getInstance(app).hasTasks());

        // Tapping the second pack while the update runs raises a prompt; the negative button is
        // the one pressed.
        button(activity, 1).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);

        // Once the update stops, the first row's button reappears with play, and the update URL is
        // kept so the update is still offered.
        TestApp.until(() -> button(activity).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.button_play, icon(activity));
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", pack().getUpdateUrl());
    }

    @Test
    public void deletingAPackRemovesItsRowsAndFiles() throws Exception {
        TestApp.installContent();
        Preferences.getInstance(app).setSelectedUid(null);
        NavigationActivity activity = library();
        File book = new File(ContextPaths.getBookPath(app, "g4math"));
        assertTrue(new File(book, "export.xml").isFile());

        // A long press on the row opens the delete prompt.
        rows(activity).getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        TestApp.until(() -> !pack().isInstalled());

        assertFalse(book.exists());
        assertEquals(0, new LessonDao(app).listAll().size());
        assertEquals(0, new UniqueItemDao(app).listAll().size());
        // Lessons and question rows are removed, but the two content item rows stay.
        assertEquals(2, new ContentItemDao(app).listAll().size());
    }
}
