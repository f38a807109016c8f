package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The app's typefaces, loaded once by init. The app ships no font file, so these are the
 * system's default faces.
 */
public class FontUtils {

    private static Typeface typeface;
    private static Typeface titleTypeface;

    private final List<View> views;

    public FontUtils(List<View> views) {
        this.views = views;
    }

    public static void init(Context context) {
        typeface = Typeface.DEFAULT;
        titleTypeface = Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleTypeface() {
        return titleTypeface;
    }

    /** Sets the app typeface on each text view of the list. */
    public void apply() {
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }
}
