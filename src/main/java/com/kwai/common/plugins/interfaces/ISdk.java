package com.kwai.common.plugins.interfaces;

import android.app.Application;

import com.kwai.common.AllInExitListener;

/**
 * The channel SDK plugin: it is set up with the application, started once the game's activity
 * is there, and names the channel.
 */
public interface ISdk {

    /**
     * Called from Application.onCreate.
     */
    void initSDK(Application application);

    /**
     * Called when the game initialises the SDK (again after the init permissions are answered).
     */
    void onInit();

    /**
     * The channel name, e.g. "ks".
     */
    String getChannel();

    String getVersion();

    /**
     * Whether the SDK itself (rather than the channel) polls the player's anti-addiction state.
     */
    boolean needHostingAddictionByAllIn();

    /**
     * True when the channel shows its own exit UI and answers the listener itself.
     */
    boolean onExit(AllInExitListener listener);
}
