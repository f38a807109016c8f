/*
 * Plays the phone's side of Android downloads in Robolectric tests. install resets the shadow
 * DownloadManager's id counter and registers this class as the "downloads" content provider. After
 * the app queues downloads, a test calls finish, which either copies each URL's bytes into the
 * request's destination and marks it successful or marks it failed. The app then queries this
 * provider with the download id as the last path segment and reads the file path from its _data
 * column.
 */
package com.pelrotia.app.grade4.math;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of a download: Android's DownloadManager fetches each queued URL into the
 * request's destination and reports the result; its provider gives the file path of a download.
 */
public final class PhoneDownloads extends ContentProvider {

    /**
     * Looks the shadow up from the application each time, so it always matches the application of
     * the running test.
     */
    private static ShadowDownloadManager manager() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Registers the download provider the app asks for the path of a finished download. */
    public static void install() {
        // a phone's download ids start at 1
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        // The authority "downloads" is the one the app queries for a finished download's path.
        Robolectric.setupContentProvider(PhoneDownloads.class, "downloads");
    }

    /**
     * Ends the queued downloads: fetched and STATUS_SUCCESSFUL, or STATUS_FAILED. Returns their URLs.
     */
    public static List<String> finish(boolean succeed) throws Exception {
        List<String> urls = new ArrayList<>();
        // Scans ids 1 to 50, matching the counter reset in install; a request with a higher id is
        // left untouched.
        for (long id = 1; id <= 50; id++) {
            DownloadManager.Request request = manager().getRequest(id);
            // Skips missing ids and requests whose status is already set, so a second call ends
            // only downloads queued since the first.
            if (request == null || shadowOf(request).getStatus() != 0) {
                continue;
            }
            String url = shadowOf(request).getUri().toString();
            if (succeed) {
                File file = new File(shadowOf(request).getDestination().getPath());
                // Fetches the URL for real over its own scheme and overwrites any file already at
                // the destination.
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Total and received sizes are set equal to the file length, so the download reads
                // as complete.
                shadowOf(request).setTotalSize(file.length());
                shadowOf(request).setBytesSoFar(file.length());
            }
            shadowOf(request).setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            urls.add(url);
        }
        return urls;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Has a single _data column; an unknown id yields an empty cursor rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        // The last path segment must be a number, or parseLong throws NumberFormatException.
        DownloadManager.Request request = manager().getRequest(Long.parseLong(uri.getLastPathSegment()));
        if (request != null) {
            cursor.addRow(new Object[]{shadowOf(request).getDestination().getPath()});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only query carries data; the remaining provider methods return null or 0 and change nothing.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
