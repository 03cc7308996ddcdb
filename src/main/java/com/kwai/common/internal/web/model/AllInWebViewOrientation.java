package com.kwai.common.internal.web.model;

/**
 * Orientation the game asks for its web page. The int value travels in the web view's intent
 * ("orientation") and comes back through valueInstance.
 */
public enum AllInWebViewOrientation {
    /** Follows the host activity. */
    Auto(0),
    Portrait(1),
    Landscape(2);

    private final int value;

    AllInWebViewOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values, including a missing extra read as 0, give Auto.
     */
    public static AllInWebViewOrientation valueInstance(int value) {
        for (AllInWebViewOrientation orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }
        return Auto;
    }
}
