/*
 * Extracts zip packages into a book folder or a campaign folder, with both paths coming from
 * ContextPaths. The two path-based entry points open the zip file through unzipFile.
 * findFromStream first skips to an offset inside a larger stream. The extraction itself is done by
 * unzip, which writes each entry below the target folder and rejects any entry that would land
 * outside it. Read and write errors are logged and returned as null instead of being thrown.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips packages: content packages into their book folder (ContextPaths.getBookPath), campaign
 * packages into their campaign folder (ContextPaths.getAdPath). Each method returns the folder,
 * or null when the package cannot be read.
 */
public class FileLookup {

    private static final String TAG = FileLookup.class.getName();

    /** A downloaded campaign package. */
    public static File findFile(Context context, String zipPath, String campaignKey) {
        // The folder is not emptied first, so files from an earlier extraction stay unless an
        // entry of the same name overwrites them.
        return unzipFile(zipPath, new File(ContextPaths.getAdPath(context, campaignKey)));
    }

    /** A downloaded content package. */
    public static File findCached(Context context, String zipPath, String uid) {
        return unzipFile(zipPath, new File(ContextPaths.getBookPath(context, uid)));
    }

    /**
     * A content package read from a stream (res/raw or the expansion file), starting at byte
     * position of that stream. The stream is closed.
     */
    public static File findFromStream(Context context, InputStream stream, String uid, long position) {
        try {
            long skipped = 0;
            // skip may move less than asked, so the loop repeats until the offset is reached. For
            // example, with position 1000, skips of 600 and then 400 finish it, while a step of 0
            // or less aborts with null.
            while (skipped < position) {
                long step = stream.skip(position - skipped);
                if (step <= 0) {
                    return null;
                }
                skipped += step;
            }
            return unzip(stream, new File(ContextPaths.getBookPath(context, uid)));
        } catch (IOException e) {
            Logger.error(TAG, "Error while reading package " + uid, e);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the stream is always closed
            // here.
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static File unzipFile(String zipPath, File folder) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException and so ends in
            // the null result below.
            return unzip(new FileInputStream(zipPath), folder);
        } catch (IOException e) {
            Logger.error(TAG, "Error while reading package " + zipPath, e);
            return null;
        }
    }

    private static File unzip(InputStream stream, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(stream);
        try {
            ZipEntry entry = zip.getNextEntry();
            // An archive without entries returns null, so no folder is created for it.
            if (entry == null) {
                return null;
            }
            for (; entry != null; entry = zip.getNextEntry()) {
                File target = new File(folder, entry.getName());
                // Canonical paths resolve ".." and links. The separator suffix stops a sibling
                // such as /a/book2 from passing as inside /a/book, so the entry "../book2/f" is
                // rejected.
                String base = folder.getCanonicalPath();
                String path = target.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here because an entry can arrive without a
                    // directory entry before it.
                    target.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the current entry, which ends this copy
                        // before the next entry is read.
                        for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            return folder;
        } finally {
            zip.close();
        }
    }
}
