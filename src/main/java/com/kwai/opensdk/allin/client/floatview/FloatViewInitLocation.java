package com.kwai.opensdk.allin.client.floatview;

/**
 * Where the float button first appears. The location value is what the "kwai_float_view_location"
 * property names (default 0).
 */
public enum FloatViewInitLocation {
    LEFT_TOP(0),
    RIGHT_TOP(1),
    LEFT_BOTTOM(2),
    RIGHT_BOTTOM(3);

    private final int location;

    FloatViewInitLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }
}
