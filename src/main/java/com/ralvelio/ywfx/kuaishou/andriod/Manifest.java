/*
 * Holds the custom broadcast permission name as a compile-time string constant.
 */
package com.ralvelio.ywfx.kuaishou.andriod;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST="com.ralvelio.ywfx.kuaishou.andriod.permission.KW_SDK_BROADCAST";
    }
}
