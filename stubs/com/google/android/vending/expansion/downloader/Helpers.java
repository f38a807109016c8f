// Stand-in for the Play expansion-file downloader's Helpers: the names, paths and sizes of
// expansion files, worked out for real (<external storage>/Android/obb/<package>/main.<version>.<package>.obb).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {

    private Helpers() {
    }

    /** The folder expansion files are saved in. */
    static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                + "obb" + File.separator + context.getPackageName();
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** Whether the file is there with the given size; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** Formats a duration as h:mm:ss, or m:ss under an hour. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = Math.max(0, durationInMilliseconds / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
