/*
 * Keeps each key as one UTF-8 file named after the key in the "kwe_env" folder of the app's files
 * directory, read whole by load and overwritten whole by save. Failures do not throw: load gives
 * "" and save gives false, and both log the exception.
 */
package com.kuaishou.dfp.env;

import android.content.Context;

import com.kuaishou.dfp.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small named texts the service keeps in the app's own files (kwe_env/<key>).
 */
public final class EnvStorage {

    private EnvStorage() {
    }

    /**
     * The text kept under key; "" when there is none.
     */
    public static String load(Context context, String key) {
        File file = file(context, key);
        // A missing file reads the same as an empty saved text, so callers cannot tell the two
        // apart.
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is appended.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }
    }

    /**
     * FileOutputStream truncates an existing file, so the new text replaces the old one; a null
     * value writes an empty file.
     */
    public static synchronized boolean save(Context context, String key, String value) {
        File file = file(context, key);
        File dir = file.getParentFile();
        // Returns false before opening the file when the folder is missing and cannot be created.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    private static File file(Context context, String key) {
        return new File(new File(context.getApplicationContext().getFilesDir(), "kwe_env"), key);
    }
}
