package com.kwai.middleware.azeroth.utils;

import com.google.gson.Gson;

/**
 * Shared helpers of the middleware.
 */
public final class CommonUtils {

    /**
     * One Gson for the whole middleware; Gson is thread-safe.
     */
    public static final Gson GSON = new Gson();

    private CommonUtils() {
    }
}
