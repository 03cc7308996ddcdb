package com.kwai.common.plugins.interfaces;

import android.app.Application;

/**
 * An optional plugin (ads, monitoring, ...) that follows the app's start.
 */
public interface IPlugin {

    /**
     * Called from Application.onCreate.
     */
    void onAppCreate(Application application);

    /**
     * Called when the game initialises the SDK with its activity running.
     */
    void onInitWithActivity();

    boolean isRuning();
}
