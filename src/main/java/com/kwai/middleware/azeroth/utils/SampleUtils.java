package com.kwai.middleware.azeroth.utils;

import java.util.Random;

/**
 * Sampling of logs.
 */
public final class SampleUtils {

    private static final Random RANDOM = new Random();

    private SampleUtils() {
    }

    /**
     * True for a share ratio of the calls: 1 (or more) keeps every call, 0 (or less) none, and
     * 0.25 about one in four.
     */
    public static boolean sample(float ratio) {
        if (ratio >= 1f) {
            return true;
        }
        if (ratio <= 0f) {
            return false;
        }
        synchronized (RANDOM) {
            return RANDOM.nextFloat() < ratio;
        }
    }
}
