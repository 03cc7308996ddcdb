package com.kwai.opensdk.kwaigame.client.listener;

import java.util.Map;

/**
 * Gets a scheme link registered with KwaiGameSchemeClient: its query parameters (first value of
 * each name), its path ("/" plus the URI path) and the matched "scheme://host".
 */
public interface KwaiGameSchemeListener {
    void onResult(Map<String, String> params, String path, String schemeHost);
}
