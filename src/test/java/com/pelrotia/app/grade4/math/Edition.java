/*
 * Robolectric shadow of Resources that lets a test override boolean and text resources by id. The
 * overrides live in static maps, so they apply to every Resources object and persist across tests
 * until clear is called. getBoolean and getText look in the maps first. When no override exists,
 * they fall back to the real Resources method through a @Direct reflector, which runs the
 * unshadowed code instead of calling back into this shadow.
 */
package com.pelrotia.app.grade4.math;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test side: the edition flags of res/values/core.xml, and the settings strings, as another build
 * sets them (use with @Config(shadows = Edition.class)).
 */
@Implements(Resources.class)
public class Edition extends ShadowResources {

    private static final Map<Integer, Boolean> flags = new HashMap<>();
    private static final Map<Integer, CharSequence> texts = new HashMap<>();

    @RealObject
    private Resources real;

    public static void set(int flag, boolean value) {
        flags.put(flag, value);
    }

    /**
     * This overload is picked when the value is a CharSequence; a boolean value picks the one
     * above.
     */
    public static void set(int string, CharSequence value) {
        texts.put(string, value);
    }

    /**
     * LicenseTest calls this in tearDown so a flag set by one test does not carry into the next.
     */
    public static void clear() {
        flags.clear();
        texts.clear();
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean flag = flags.get(id);
        return flag != null ? flag : reflector(Booleans.class, real).getBoolean(id);
    }

    @Implementation
    protected CharSequence getText(int id) {
        CharSequence text = texts.get(id);
        return text != null ? text : reflector(Booleans.class, real).getText(id);
    }

    @ForType(Resources.class)
    interface Booleans {
        @Direct
        boolean getBoolean(int id);

        @Direct
        CharSequence getText(int id);
    }
}
