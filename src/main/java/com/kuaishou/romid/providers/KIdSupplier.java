package com.kuaishou.romid.providers;

/**
 * Reads the advertising ids a device maker's system offers: OAID (open), VAID (per developer) and
 * AAID (per app). A value it can't read is "".
 */
public interface KIdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    /**
     * Lets go of whatever the supplier bound to; it reads nothing afterwards.
     */
    void releaseService();
}
