package com.kwai.opensdk.kwaigame.internal.common;

import com.kwai.opensdk.kwaigame.client.face.IWXHandler;

/**
 * Holds the WeChat entry that the current WeChat-based flow (withdrawal, pay) wants the WeChat
 * callbacks of. Cleared with registerWxEntry(null) when the flow ends.
 */
public final class CommonManager {
    private static volatile IWXHandler sWxEntry;

    private CommonManager() {
    }

    public static void registerWxEntry(IWXHandler entry) {
        sWxEntry = entry;
    }

    public static IWXHandler getWxEntry() {
        return sWxEntry;
    }
}
