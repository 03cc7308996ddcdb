package com.kuaishou.dfp.deviceinfo;

import java.util.Set;
import java.util.TreeSet;

/**
 * The device values the last collection could not read and replaced by a default ("KWE_N" or
 * empty); sent with the traces to tell a bare device from a blocked one.
 */
public final class DefaultValues {
    private static final Set<String> DEFAULTED = new TreeSet<>();

    private DefaultValues() {
    }

    public static synchronized void mark(String name) {
        DEFAULTED.add(name);
    }

    public static synchronized void clear() {
        DEFAULTED.clear();
    }

    /**
     * The names, comma-separated in alphabetical order; "" when every value was read.
     */
    public static synchronized String getDefaults() {
        StringBuilder sb = new StringBuilder();
        for (String name : DEFAULTED) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
