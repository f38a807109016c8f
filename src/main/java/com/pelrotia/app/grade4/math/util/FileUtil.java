package com.pelrotia.app.grade4.math.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Both methods read the input to its end and close the streams they are given.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getName();

    /** The stream's content as UTF-8 text, or null when it cannot be read. */
    public static String readString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, "Error while reading a stream", e);
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
