package com.kwai.middleware.azeroth.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new, modifiable list of the array's items; empty for a null array.
     */
    @SafeVarargs
    public static <T> ArrayList<T> asArrayList(T... items) {
        return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
    }
}
