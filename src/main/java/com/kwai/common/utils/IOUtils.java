package com.kwai.common.utils;

import java.io.Closeable;

/**
 * Closing streams, sockets and other Closeables without caring about a failure to close. A null
 * argument is ignored.
 */
public final class IOUtils {
    private IOUtils() {
    }

    /**
     * Closes and swallows any exception; the caller has nothing useful to do with one.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same as closeQuietly; kept for the callers that close socket streams.
     */
    public static void closeSocketQuietly(Closeable closeable) {
        closeQuietly(closeable);
    }
}
