/*
 * Keeps a process-wide cache of skin overrides read from the skinning folder under a store
 * location: PNG files grouped by file name into BannerImageLocator objects, English and French
 * strings merged per key into LocalizedText, and an integer map from a colors.json file. Getters
 * take an Android resource id, turn it into its resource entry name and look that name up, so a
 * skin file overrides the resource whose entry name it shares. Until init or load has run the maps
 * are null, and the id-based getters then return null because the failed lookup lands in their
 * catch block.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SkinAssets {
    private static final String logTag = SkinAssets.class.toString();

    /**
     * Keyed by file name with extension, e.g. logo.png, each locator holding that name's paths
     * from every drawable folder.
     */
    private static HashMap<String, BannerImageLocator> images = null;
    private static HashMap<String, LocalizedText> texts = null;
    private static HashMap<String, Integer> integers = null;

    public static Integer getIntegerResource(Context context, int intresid) {
        Integer result = null;
        try {
            String entryName = context.getResources().getResourceEntryName(intresid);
            result = integers.get(entryName);
        } catch (Exception e) {
            // not found
        }
        return result;
    }

    private static void loadPngs(File baseFolder) {
        File[] files = baseFolder.listFiles();
        // Scans one level only, and any name ending in png counts.
        for(int i = 0; i < files.length; i++) {
            File child = files[i];
            if (child.getName().endsWith("png")) {
                addImage(child);
            }
        }
    }

    private static void loadStrings(File jsonFile, String language) {
        try {
            JSONObject obj = JsonLoader.loadObject(new FileInputStream(jsonFile));
            // Every value is read as a string; a failure partway logs the error and keeps the keys
            // already stored.
            for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                String val = obj.getString(key);
                putText(key, val, language);
            }
        } catch (Exception ex) {
            Logger.error(logTag, "", ex);
        }
    }

    /**
     * Loads only on the first call; later calls keep the cached maps.
     */
    public static void load(String storeLocation) {
        init(storeLocation, false);
    }

    private static void putText(String id, String text, String language) {
        LocalizedText existing = texts.get(id);
        if (existing == null) {
            existing = new LocalizedText();
            texts.put(id, existing);
        }
        existing.setText(language, text);
    }

    public static void init(String storeLocation, boolean force) {
        // images doubles as the loaded flag; force rebuilds images and texts from disk.
        if (images == null || force) {
            images = new HashMap<String, BannerImageLocator>();
            texts = new HashMap<String, LocalizedText>();
            loadDirectory(storeLocation + File.separatorChar + "skinning");
        }
    }

    public static BannerImageLocator getImage(Context context, int imageId) {
        BannerImageLocator result = null;
        try {
            String entryName = context.getResources().getResourceEntryName(imageId);
            result = findImage(entryName);
        } catch (Exception e) {
            // not found
        }
        return result;
    }

    /**
     * Same-named files from different drawable folders share one locator, e.g.
     * drawable-hdpi/logo.png and drawable-xhdpi/logo.png both add a path under logo.png.
     */
    private static void addImage(File file) {
        String name = file.getName();
        BannerImageLocator existing = images.get(name);
        if (existing == null) {
            existing = new BannerImageLocator(name);
            images.put(name, existing);
        }
        existing.addCandidate(file.getAbsolutePath());
    }

    public static String getText(Context context, int resid) {
        String result = null;
        try {
            String entryName = context.getResources().getResourceEntryName(resid);
            LocalizedText existing = texts.get(entryName);
            if (existing != null) {
                result = existing.getLocalized();
            }
        } catch (Exception ex) {
            // not found
        }
        return result;
    }

    public static Integer getInteger(String key) {
        // Unlike the id-based getters, this takes the entry name directly and checks for an
        // unloaded map itself.
        return integers == null ? null : integers.get(key);
    }

    private static void loadDirectory(String storeLocation) {
        File storeFolder = new File(storeLocation);
        // A missing folder leaves the fresh maps empty rather than null, so later lookups find
        // nothing instead of failing.
        if (storeFolder.exists()) {
            File[] files = storeFolder.listFiles();
            for(int i = 0; i < files.length; i++) {
                File child = files[i];
                // Checks run in order and each file goes to the first that matches;
                // strings-fr.json does not end with strings.json, so it reaches the French branch.
                if (child.getName().endsWith("colors.json")) {
                    try {
                        integers = JsonLoader.loadIntegerMap(child);
                    } catch (Exception ex) {
                        Logger.info(logTag, ex.toString());
                    }
                } else if (child.getName().endsWith("strings.json")) {
                    loadStrings(child, "en");
                } else if (child.getName().endsWith("strings-fr.json")) {
                    loadStrings(child, "fr");
                } else if (child.getName().startsWith("drawable")) {
                    loadPngs(child);
                }
            }
        }
    }

    private static BannerImageLocator findImage(String imageName) {
        // The entry name gets .png appended, and a locator is returned only if resolvePath finds
        // an existing file for it.
        BannerImageLocator result = images.get(imageName + ".png");
        if (result == null || ! result.isResolved()) {
            result = null;
        }
        return result;
    }
}
