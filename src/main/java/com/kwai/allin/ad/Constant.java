/*
 * Re-exposes the build's version names, for this module and for the bundled ad SDKs, as public
 * constants read from BuildConfig.
 */
package com.kwai.allin.ad;

/**
 * 常量
 */
public class Constant {

    public static final String VERSION = BuildConfig.VERSION_NAME;
    /**
     * Ks Sdk版本号
     */
    public static final String VERSION_KWAI = BuildConfig.VERSION_KWAI;
    /**
     * Bt SdK版本号
     */
    public static final String VERSION_BT = BuildConfig.VERSION_BT;
    /**
     * GDT SDK 版本号
     */
    public static final String VERSION_GDT = BuildConfig.VERSION_GDT;
}
