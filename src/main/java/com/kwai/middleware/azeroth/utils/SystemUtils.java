package com.kwai.middleware.azeroth.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Process helpers.
 */
public final class SystemUtils {

    private static String sProcessName;

    private SystemUtils() {
    }

    /**
     * True when this process is the app's main one, whose name is the package name.
     */
    public static boolean isInMainProcess(Context context) {
        String processName = getProcessName(context);
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * The name of this process, read once: from Application.getProcessName on P and later, else
     * from the running processes, else from /proc/self/cmdline. Null when none of those answers.
     */
    public static String getProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
                String line = reader.readLine();
                name = line == null ? null : line.trim();
            } catch (Exception ignore) {
                name = null;
            }
        }
        if (!TextUtils.isEmpty(name)) {
            sProcessName = name;
        }
        return TextUtils.isEmpty(name) ? null : name;
    }
}
