/*
 * Static helpers that sample device load and resources: CPU busy percentage from two reads of the
 * first /proc/stat line, Java heap and physical memory figures, the available-memory percentage
 * and accessibility state. Each public method catches its own failures and returns a default (0,
 * false, "KWE_PE" or an empty string) instead of throwing. getCpuUsage blocks for about 200 ms,
 * and getCpuIdle calls it. getAvailMemPercent divides ActivityManager's free memory by
 * getTotalMemory's /proc/meminfo total. The accessibility service list is kept in a static field
 * once a non-empty result has been built.
 */
package com.kuaishou.dfp.env.system;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.kuaishou.dfp.core.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SystemInfo {

    public SystemInfo() {
    }

    /**
     * The aggregate /proc/stat line begins "cpu" followed by two spaces, so a single-space split
     * puts an empty string at index 1 and the user, nice, system, idle, iowait, irq and softirq
     * counters at indexes 2 to 8.
     */
    public static int getCpuUsage() {
        int cpuRate = 0;

        try {
            String[] cpuInfos1 = readCpuStat();
            if (cpuInfos1 != null) {
                long totalCpu1 = Long.parseLong(cpuInfos1[2]) + Long.parseLong(cpuInfos1[3])
                        + Long.parseLong(cpuInfos1[4]) + Long.parseLong(cpuInfos1[6])
                        + Long.parseLong(cpuInfos1[5]) + Long.parseLong(cpuInfos1[7])
                        + Long.parseLong(cpuInfos1[8]);
                long idle1 = Long.parseLong(cpuInfos1[5]);
                // Blocks the calling thread between the two samples.
                Thread.sleep(200L);
                // A null second read throws inside the try, so the method returns 0.
                String[] cpuInfos2 = readCpuStat();
                long totalCpu2 = Long.parseLong(cpuInfos2[2]) + Long.parseLong(cpuInfos2[3])
                        + Long.parseLong(cpuInfos2[4]) + Long.parseLong(cpuInfos2[6])
                        + Long.parseLong(cpuInfos2[5]) + Long.parseLong(cpuInfos2[7])
                        + Long.parseLong(cpuInfos2[8]);
                // Example: totals 1000 then 1400 and idle 700 then 1000 give 100 * (400 - 300) /
                // 400 = 25; equal totals make the division throw and the result 0.
                long idle2 = Long.parseLong(cpuInfos2[5]);
                // busy share of the jiffies elapsed between the two samples
                cpuRate = (int) (100L * (totalCpu2 - totalCpu1 - (idle2 - idle1)) / (totalCpu2 - totalCpu1));
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return cpuRate;
    }

    /**
     * Returns this process's Java heap as "total:max" in bytes, such as "8388608:268435456";
     * "KWE_PE" is returned only if Runtime throws.
     */
    public static String getMemoryInfoString() {
        String memInfo = "KWE_PE";

        try {
            long maxMemory = Runtime.getRuntime().maxMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            StringBuilder tmp = new StringBuilder();
            tmp.append(Long.toString(totalMemory));
            tmp.append(":");
            tmp.append(Long.toString(maxMemory));
            memInfo = tmp.toString();
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return memInfo;
    }

    /**
     * The first /proc/meminfo line is MemTotal in kB; "MemTotal: 3809920 kB" splits into three
     * tokens, and token 1 times 1024 gives bytes. Any failure returns 0.
     */
    public static long getTotalMemory() {
        long memory = 0L;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader psMem = new BufferedReader(reader, 8192);
            String memInfo = psMem.readLine();
            memory = Long.parseLong(memInfo.split("\\s+")[1]) * 1024L;
            psMem.close();
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return memory;
    }

    /**
     * A failed sample counts as 0 usage, so this then reports 100.
     */
    public static int getCpuIdle() {
        return 100 - getCpuUsage();
    }

    /**
     * Only the first, aggregate line is read; an unreadable file gives null.
     */
    private static String[] readCpuStat() {
        String[] cpuInfos = null;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (Throwable e) {
            // unreadable /proc/stat yields null
        }

        return cpuInfos;
    }

    /**
     * Returns false below API 16, when the manager is absent, when the probe call throws
     * NullPointerException, or when the setting is missing or not 1. The probe's result is
     * discarded.
     */
    @SuppressLint("NewApi")
    public static boolean isAccessibilityEnabled(Context c) {
        try {
            if (Build.VERSION.SDK_INT < 16) {
                return false;
            }

            AccessibilityManager accessibilityManager = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager == null) {
                return false;
            }
            try {
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
            } catch (NullPointerException e) {
                return false;
            }
            return Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED) == 1;

        } catch (Throwable e) {
            // treated as disabled
        }
        return false;
    }

    /**
     * An empty string means not yet built, so an empty result is rebuilt on every call.
     */
    private static String cachedServices = "";

    public static String getAccessibilityServices(Context c) {

        if (!TextUtils.isEmpty(cachedServices)) {
            return cachedServices;
        }

        StringBuffer serviceInfoBuffer = new StringBuffer();
        try {
            // The set drops duplicate IDs, and the output follows HashSet iteration order rather
            // than the manager's list order.
            Set<String> serviceIds = new HashSet<String>();
            // Below API 14 the set stays empty and so does the result.
            if (Build.VERSION.SDK_INT >= 14) {
                AccessibilityManager accessibilityManager = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
                List<AccessibilityServiceInfo> accessibilityServiceInfos = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                for (AccessibilityServiceInfo item : accessibilityServiceInfos) {
                    serviceIds.add(item.getId());
                }
            }

            // IDs are joined with "|", for example two services give "a/.S|b/.T".
            boolean isFirst = true;
            Iterator<String> it = serviceIds.iterator();
            while (it.hasNext()) {
                if (!isFirst) {
                    serviceInfoBuffer.append("|");
                }
                serviceInfoBuffer.append(it.next().toString());
                isFirst = false;
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        cachedServices = serviceInfoBuffer.toString();
        return cachedServices;
    }

    /**
     * Example: 1 GiB available of 4 GiB total gives 25; a total of 0 from getTotalMemory makes the
     * division throw, and 0 is returned.
     */
    public static int getAvailMemPercent(Context c) {
        int memory = 0;

        try {
            ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);
            long availMem = outInfo.availMem;
            long totalMem = getTotalMemory();
            memory = (int) (availMem * 100L / totalMem);
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return memory;
    }
}
