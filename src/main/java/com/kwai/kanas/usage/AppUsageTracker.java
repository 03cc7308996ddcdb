package com.kwai.kanas.usage;

import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.Kanas;

/**
 * The app usage saved while the app is in the foreground. Each periodic save holds the whole
 * foreground time so far and replaces the previous save; going to the background logs the final
 * usage, which includes the saved part, and drops the save. A save left by a killed process is
 * logged at the next start.
 */
public class AppUsageTracker {
    private static final AppUsageTracker INSTANCE = new AppUsageTracker();

    private long pendingDuration;
    private ClientLog.ReportEvent pendingEvent;

    private AppUsageTracker() {
    }

    public static AppUsageTracker get() {
        return INSTANCE;
    }

    /**
     * Foreground time already held in the current save, in milliseconds.
     */
    public synchronized long getPendingDuration() {
        return pendingDuration;
    }

    public synchronized void update(long duration, ClientLog.ReportEvent event) {
        pendingDuration = duration;
        pendingEvent = event;
    }

    /**
     * Forgets the save, once the final usage has been logged.
     */
    public synchronized void reset() {
        pendingDuration = 0;
        pendingEvent = null;
        Kanas.get().clearSavedAppUsageEvent();
    }
}
