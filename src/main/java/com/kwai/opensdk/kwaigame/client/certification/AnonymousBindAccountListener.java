package com.kwai.opensdk.kwaigame.client.certification;

/**
 * Opens the bind screen for a visitor account, for the anti-addiction screens.
 */
public interface AnonymousBindAccountListener {
    void gotoBind(boolean fromBackgroundRequest, OnBindListener onBindListener);
}
