package com.kuaishou.dfp.common;

/**
 * The time as the server sees it: the device clock corrected by the offset the last server answer
 * gave.
 */
public final class TimeProvider {
    private static final TimeProvider INSTANCE = new TimeProvider();
    private volatile long offset;

    private TimeProvider() {
    }

    public static TimeProvider getInstance() {
        return INSTANCE;
    }

    public long currentTime() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Records the server's time (epoch ms) as of now; 0 or less is ignored.
     */
    public void setServerTime(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }
}
