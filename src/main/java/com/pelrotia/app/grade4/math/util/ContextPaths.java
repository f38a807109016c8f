package com.pelrotia.app.grade4.math.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrotia.app.grade4.math.StorageConstants;
import com.pelrotia.app.grade4.math.model.Campaign;

import java.io.File;

/**
 * Where the app keeps its files. Content books live under the primary folder (the app's external
 * files), one folder per content uid; campaign assets under the secondary folder (internal
 * files), one folder per campaign id.
 */
public class ContextPaths {

    public static String getPrimaryDir(Context context) {
        return new File(context.getExternalFilesDir(null), StorageConstants.STORAGE_PATH).getPath();
    }

    public static String getSecondaryDir(Context context) {
        return new File(context.getFilesDir(), StorageConstants.STORAGE_PATH).getPath();
    }

    public static String getContentDir(Context context) {
        return getPrimaryDir(context) + File.separator + "content";
    }

    /** The folder a content package unzips into; export.xml sits at its root. */
    public static String getBookPath(Context context, String bookId) {
        return getContentDir(context) + File.separator + bookId;
    }

    /** The assets folder of a campaign, ending with a separator. */
    public static String getAdPath(Context context, String campaignId) {
        return getSecondaryDir(context) + File.separator + "campaigns" + File.separator + campaignId + File.separator;
    }

    public static String getCampaignPath(Context context, Campaign campaign) {
        return getAdPath(context, String.valueOf(campaign.getCampaignId()));
    }

    /** The campaign's own JSON, at the root of its unzipped package. */
    public static String getCampaignTempPath(Context context, Campaign campaign) {
        return getCampaignPath(context, campaign) + "campaign.json";
    }

    /** The book a campaign names in its description. */
    public static String getCampaignFilePath(Context context, String description) {
        return getBookPath(context, description);
    }

    /** Both paths exist and are of the same kind, folder or file. */
    public static boolean filesMatch(String path, String otherPath) {
        File file = new File(path);
        File other = new File(otherPath);
        return file.exists() && other.exists() && file.isDirectory() == other.isDirectory();
    }

    /** The file path behind a file or content Uri, such as the ones DownloadManager returns. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deletePath(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath());
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Creates the folder that holds the given file. */
    public static void ensureFolder(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
