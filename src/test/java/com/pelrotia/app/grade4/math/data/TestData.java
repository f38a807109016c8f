package com.pelrotia.app.grade4.math.data;

import android.content.Context;
import android.os.Environment;

import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.DownloadQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * Gives each test the app's context with a database and download singletons of its own, and
 * free space on the external storage, as a phone has.
 */
final class TestData {

    static final String CONTENT_UID = "g4math";

    private TestData() {
    }

    static Context freshApp() throws Exception {
        clear(AppDatabaseFactory.class, "instance");
        clear(DownloadQueue.class, "instance");
        clear(DownloadManager2.class, "instance");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return RuntimeEnvironment.getApplication();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
