package com.kwai.opensdk.kwaigame.internal.multidex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Makes the app's secondary dex files loadable. From API 21 the runtime (ART) loads every dex file
 * of the APK itself, so there is nothing to install; the app's minimum API is 21, so an older
 * runtime is refused.
 */
public final class MultiDex {
    private static final String TAG = "MultiDex";

    private MultiDex() {
    }

    public static void install(Context context) {
        if (isVMMultidexCapable(System.getProperty("java.vm.version"))
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
            return;
        }
        throw new IllegalStateException("MultiDex installation is not supported below API "
                + Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * ART reports a VM version of 2.1 or higher.
     */
    static boolean isVMMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        String[] parts = versionString.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1].replaceAll("[^0-9].*$", ""));
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
