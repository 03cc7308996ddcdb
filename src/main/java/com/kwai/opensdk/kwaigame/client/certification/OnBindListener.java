package com.kwai.opensdk.kwaigame.client.certification;

/**
 * Result of a bind started from an anti-addiction screen.
 */
public interface OnBindListener {
    void onBindSuccess();

    void onBindFailure();
}
