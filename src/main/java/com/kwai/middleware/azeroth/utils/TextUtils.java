package com.kwai.middleware.azeroth.utils;

/**
 * String helpers that need no Android classes.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * "" for null, else the value's toString (a JsonElement gives its JSON text).
     */
    public static String toStringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * At most the first count characters; null stays null.
     */
    public static String take(String text, int count) {
        if (text == null || text.length() <= count) {
            return text;
        }
        return text.substring(0, Math.max(0, count));
    }
}
