package com.kwai.allin.ad.netspeed;

/**
 * A network speed test the host can plug into NetSpeedManager.
 */
public interface NetSpeedImplListener {

    /**
     * False when no speed test is available; NetSpeedManager then skips the test.
     */
    boolean hasImpl();

    /**
     * Runs on a worker thread.
     */
    int getNetworkScore();

    String getNetworkInfo();
}
