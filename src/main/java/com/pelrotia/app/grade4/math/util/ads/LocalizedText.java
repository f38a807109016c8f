/*
 * Holds one key's French and English texts; getLocalized returns null, with no fallback to the
 * other language, when the FeatureFlags locale is neither the FRANCE nor the ENGLISH constant or
 * its text is unset, and setText ignores other language codes.
 */
package com.pelrotia.app.grade4.math.util.ads;

import com.pelrotia.app.grade4.math.util.FeatureFlags;

import java.util.Locale;

public class LocalizedText {
    String frenchText;
    String englishText;

    public LocalizedText() {
        frenchText = null;
        englishText = null;
    }

    public String getLocalized() {
        String text = null;
        Locale lang = FeatureFlags.getLocale();
        if (lang == Locale.FRANCE && frenchText != null) {
            text = frenchText;
        } else if (lang == Locale.ENGLISH && englishText != null) {
            text = englishText;
        }
        return text;
    }

    public void setText(String language, String text) {
        if (language.equalsIgnoreCase("fr")) {
            frenchText = text;
        } else if (language.equalsIgnoreCase("en")) {
            englishText = text;
        }
    }
}
