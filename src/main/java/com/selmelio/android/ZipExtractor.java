/*
 * Reads entries from one zip archive, which is opened in the constructor and stays open until
 * close() is called. The String-named overloads resolve names through getEntry, so a missing entry
 * raises FileNotFoundException instead of passing null on. File extraction writes to a sibling
 * ".tmp" file and moves it onto the target only after the data is synced and the stream closed.
 */
package com.selmelio.android;

import android.util.Log;

import com.selmelio.android.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    ZipFile zf;

    public ZipExtractor(String zipFile) throws IOException {
        zf = new ZipFile(new File(zipFile));
    }

    public ZipExtractor(File zipFile) throws IOException {
        zf = new ZipFile(zipFile);
    }

    public int size() {
        return zf.size();
    }

    public boolean exists(String entry) {
        return zf.getEntry(entry) != null;
    }

    /**
     * Unlike exists(), turns a missing name into a FileNotFoundException that names both the entry
     * and the archive.
     */
    private ZipEntry getEntry(String entry) throws FileNotFoundException {
        ZipEntry ze = zf.getEntry(entry);
        if (ze == null) {
            throw new FileNotFoundException("Entry " + entry + " not found in " + zf.getName());
        }
        return ze;
    }

    public Enumeration<? extends ZipEntry> entries() {
        return zf.entries();
    }

    public void extractFile(ZipEntry entry, String target) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is = zf.getInputStream(entry);
        File tempFile = new File(target + ".tmp");
        FileOutputStream fos = null;
        // Stays true until the copy, sync and close have all succeeded; the finally block uses it
        // to close the output stream only after a failed write.
        boolean abort = true;
        try {
            fos = new FileOutputStream(tempFile);
            int len;
            while ((len = is.read(buf)) >= 0) {
                fos.write(buf, 0, len);
            }
            // Forces the written bytes to storage before the rename, so the renamed file holds the
            // whole entry.
            fos.getFD().sync();
            fos.close();
            // Cleared so the finally block does not close the stream a second time.
            fos = null;
            abort = false;
            FileUtils.ensureRename(tempFile, new File(target));

        } finally {
            // Close errors are logged rather than thrown, so any exception from the copy or rename
            // still reaches the caller.
            try {
                is.close();
                if (abort && fos != null) {
                    fos.close();
                }
            }
            catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }

    }

    public void extractFile(String entry, String target) throws IOException {
        ZipEntry ze = getEntry(entry);
        extractFile(ze, target);
    }

    /**
     * Holds the whole entry in memory, so its size is bounded only by the available heap.
     */
    String extractFileToString(ZipEntry entry) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is = zf.getInputStream(entry);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read;
            while ((read = is.read(buf)) >= 0) {
                // The bytes are gathered first and decoded once with the platform default charset,
                // so a multi-byte character split across a 4096-byte boundary stays whole.
                bytes.write(buf, 0, read);
            }
            return bytes.toString();
        } finally {
            try {
                is.close();
            }
            catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }

    }

    public String extractFileToString(String entry) throws IOException {
        ZipEntry ze = getEntry(entry);
        return extractFileToString(ze);
    }

    public void close() throws IOException {
        zf.close();
    }
}
