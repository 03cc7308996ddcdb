package com.kwai.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps its cache files: the app's external cache dir when external storage is
 * mounted, otherwise its internal cache dir. Null without a context.
 */
public final class FileCacheUtil {
    private FileCacheUtil() {
    }

    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
        } catch (Exception ignored) {
            // no external storage: fall back to the internal cache
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
