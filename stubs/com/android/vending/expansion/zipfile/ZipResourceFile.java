// Stand-in for the Play expansion zip library's ZipResourceFile: reads the entries of an expansion
// zip with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** One file entry of the zip. */
    public static final class ZipEntryRO {
        public final String mFileName;
        public final long mCRC32;
        public final long mUncompressedLength;
        private final String zipFileName;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            this.zipFileName = zipFileName;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mUncompressedLength = entry.getSize();
        }

        public String getZipFileName() {
            return zipFileName;
        }
    }

    private final ZipFile zipFile;
    private final ZipEntryRO[] entries;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
        List<ZipEntryRO> list = new ArrayList<ZipEntryRO>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                list.add(new ZipEntryRO(zipFileName, entry));
            }
        }
        entries = list.toArray(new ZipEntryRO[list.size()]);
    }

    public ZipEntryRO[] getAllEntries() {
        return entries;
    }

    /** The uncompressed content of the named entry, or null if the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
