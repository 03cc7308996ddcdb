package com.kwai.opensdk.kwaigame.client.listener;

import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;

/**
 * Gets the result of a sensitive-word check, on the thread that ran the check.
 */
public interface SensitiveListener {
    void OnResult(SensitiveResult result);
}
