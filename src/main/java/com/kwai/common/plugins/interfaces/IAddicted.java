package com.kwai.common.plugins.interfaces;

import com.kwai.common.antiaddict.AllInAntiAddictDelegate;

/**
 * The channel's anti-addiction service.
 */
public interface IAddicted {

    void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate);

    /**
     * Asks the server for the player's current state; the answer goes to the delegate.
     */
    void syncAntiAddictStatus();

    /**
     * True when the game shows the anti-addiction notices itself.
     */
    void enableCustomUI(boolean enable);
}
