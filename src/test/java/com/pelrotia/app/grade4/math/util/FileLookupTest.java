/*
 * Checks that FileLookup.findFromStream unpacks a zip that begins partway into a stream into the
 * book folder for the given id, and returns that folder.
 */
package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileLookupTest {

    /** A package that starts at a position of a larger stream, as in the expansion file. */
    @Test
    public void packageAtAPositionUnzipsIntoTheBookPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 100 zero bytes come before the zip, matching the offset 100 passed below.
        bytes.write(new byte[100]);
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("export.xml"));
        zip.write("<export/>".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("html/lesson1.html"));
        zip.write("<p>1</p>".getBytes("UTF-8"));
        zip.close();

        // Reading from offset 100, the entries land under the path ContextPaths gives for book7.
        File book = FileLookup.findFromStream(context, new ByteArrayInputStream(bytes.toByteArray()), "book7", 100);

        assertEquals(new File(ContextPaths.getBookPath(context, "book7")), book);
        assertEquals("<export/>", FileUtil.readString(new FileInputStream(new File(book, "export.xml"))));
        // An entry with a folder in its name, html/lesson1.html, is written into that subfolder.
        assertEquals("<p>1</p>", FileUtil.readString(new FileInputStream(new File(book, "html/lesson1.html"))));
    }
}
