/*
 * Writes files and whole directory trees into one zip archive. zip opens the output stream and
 * hands each given file to doZip, which copies regular files into entries and recurses into
 * directories with a growing entry-name prefix. Directories get no entries of their own, so empty
 * folders do not appear in the archive. A missing file or any I/O error aborts the whole archive.
 */
package com.kwai.common.utils;

import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Copy buffer size in bytes; one buffer is shared by the whole recursive walk.
     */
    public static final int ZIP_BUFFER_SIZE = 4 * 1024;

    /**
     * 压缩文件列表
     *
     * @param files   files
     * @param zipFile output
     * @return success
     */
    public static boolean zip(File[] files, File zipFile) {
        boolean result = false;
        // Null or empty input returns false without creating the output file.
        if (null != files && files.length >= 1 && null != zipFile) {
            ZipOutputStream zipout = null;
            try {
                byte[] buf = new byte[ZIP_BUFFER_SIZE];
                // Append is false, so an existing archive at zipFile is overwritten.
                zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile, false)));
                for (File file : files) {
                    doZip(zipout, file, null, buf);
                }
                zipout.flush();
                // Closes the last entry left open by doZip before the stream itself is closed.
                zipout.closeEntry();
                result = true;
            } catch (IOException e) {
                // A missing input, an unreadable directory or a duplicate entry name surfaces here
                // as an IOException, and the result stays false.
                Flog.e("zip utils", e.getMessage());
            } finally {
                if (null != zipout) {
                    try {
                        zipout.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * zipFile is the entry-name prefix built so far, not an output file. Null or empty means a
     * top-level item, so a directory "logs" containing "a.txt" yields the entry "logs/a.txt".
     */
    public static void doZip(ZipOutputStream zipout, File file, String zipFile, byte[] buf) throws IOException {
        if (null == zipout || null == file) {
            throw new IOException("I/O Object got NullPointerException");
        }
        if (!file.exists()) {
            throw new FileNotFoundException("Target File is missing");
        }
        String currentZip;
        if (TextUtils.isEmpty(zipFile)) {
            currentZip = file.getName();
        } else {
            currentZip = zipFile + File.separator + file.getName();
        }
        if (file.isFile()) {
            BufferedInputStream bin = null;
            try {
                int n = 0;
                bin = new BufferedInputStream(new FileInputStream(file));
                zipout.putNextEntry(new ZipEntry(currentZip));
                // Copies in chunks of up to buf.length bytes until read returns -1.
                while (-1 != (n = bin.read(buf, 0, buf.length))) {
                    zipout.write(buf, 0, n);
                }
                bin.close();
            } catch (IOException e) {
                Flog.e("ziputils", e.getMessage());
                if (null != bin) {
                    //fail
                    bin.close();
                }
                throw e;
            }
        } else if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, which is turned into an
            // IOException so the archive fails instead of silently skipping it.
            File[] files = file.listFiles();
            if (null == files) {
                throw new IOException("Cannot list directory " + file.getName());
            }
            for (File f : files) {
                doZip(zipout, f, currentZip, buf);
            }
        }
    }
}
