package com.kwai.sdk.allin.log;

/**
 * Levels of a crash-log line, from verbose to assert, in android.util.Log's order.
 */
public enum LogLevel {
    VERSION,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
