/*
 * Resolves one skin image name to the existing file whose drawable folder best fits the device's
 * locale, smallest screen width and density, and remembers the match with that folder's density
 * factor. SkinAssets feeds it paths through addCandidate; resolvePath runs the search once and
 * caches it, and loadBitmap and getScale read that result.
 */
package com.pelrotia.app.grade4.math.util.ads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrotia.app.grade4.math.util.FeatureFlags;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Picks the best matching file for one image among its drawable folders, by locale, screen width
 * and density.
 */
public class BannerImageLocator {

    /**
     * Index 0 in each suffix array is the unqualified folder, the last resort of the search.
     */
    private static final String[] localeSuffixes = new String[] {
            "", "-fr-rFR"
    };

    private static final String[] screenSuffixes = new String[] {
            "", "-sw600dp", "-sw800dp"
    };

    private static final String[] densitySuffixes = new String[] {
            "", "-hdpi", "-xhdpi", "-xxhdpi", "-xxxhdpi"
    };

    /**
     * densityScales[k] is the density factor of densitySuffixes[k], e.g. 2.0 for -xhdpi; getScale
     * returns 0.0 until a match sets it.
     */
    private static final double[] densityScales = new double[] {
            1.0, 1.5, 2.0, 3.0, 4.0
    };

    String resolvedPath;
    HashSet<String> candidatePaths = new HashSet<String>();
    String directory;
    double scale;

    BannerImageLocator(String _directory) {
        directory = _directory;
    }

    String resolvePath() {
        if (resolvedPath == null) {
            int localeIndex = localeIndex();
            int screenIndex = screenIndex();
            int densityIndex = densityIndex();
            // Locale and screen fall back from the device's bucket to the default; for each pair,
            // densities at or below the device's are tried first, descending, then those at or
            // above, ascending. E.g. non-French, sw700dp and 320 dpi give indexes 0, 1, 2, so the
            // order is drawable-sw600dp-xhdpi, -hdpi, unqualified sw600dp, then -xxhdpi and
            // -xxxhdpi, before the same with plain drawable folders.
            for (int i = localeIndex; i >= 0; i--) {
                for (int j = screenIndex; j >= 0; j--) {
                    for (int k = densityIndex; k >= 0; k--) {
                        resolvedPath = findCandidate(
                                localeSuffixes[i], screenSuffixes[j], densitySuffixes[k]);
                        if (resolvedPath != null && isResolved()) {
                            scale = densityScales[k];
                            return resolvedPath;
                        }
                    }
                    for (int k = densityIndex; k < densitySuffixes.length; k++) {
                        resolvedPath = findCandidate(
                                localeSuffixes[i], screenSuffixes[j], densitySuffixes[k]);
                        if (resolvedPath != null && isResolved()) {
                            scale = densityScales[k];
                            return resolvedPath;
                        }
                    }
                }
            }
            return null;
        } else {
            return resolvedPath;
        }
    }

    String findCandidate(String localeSuffix, String screenSuffix, String densitySuffix) {
        Iterator<String> iterator = candidatePaths.iterator();
        while (iterator.hasNext()) {
            String current = iterator.next();
            String parentFolder = new File(current).getParent();
            // Matches on how the parent folder's path ends, so the whole qualifier string must sit
            // right after drawable, e.g. .../drawable-sw600dp-hdpi.
            if (parentFolder.endsWith("drawable" + localeSuffix + screenSuffix + densitySuffix)) {
                return current;
            }
        }
        return null; // not found
    }

    void addCandidate(String filePath) {
        candidatePaths.add(filePath);
    }

    boolean isResolved() {
        // Called inside resolvePath's loop after resolvedPath holds the candidate, so this checks
        // that candidate's file.
        return new File(resolvePath()).exists();
    }

    public double getScale() {
        return scale;
    }

    public Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(resolvePath());
    }

    int localeIndex() {
        return FeatureFlags.getLocale() == Locale.FRANCE ? 1 : 0;
    }

    int screenIndex() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600
                ? 0 : (Resources.getSystem().getConfiguration().smallestScreenWidthDp < 800
                ? 1 : 2);
    }

    int densityIndex() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // E.g. 320 dpi is at least 260 but below 400, giving index 2, the -xhdpi folder.
        if (dpi >= 560) {
            return 4;
        } else if (dpi >= 400) {
            return 3;
        } else if (dpi >= 260) {
            return 2;
        } else if (dpi >= 213) {
            return 1;
        } else {
            return 0;
        }
    }
}
