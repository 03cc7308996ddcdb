package com.kwai.common.internal.config;

/**
 * What a host app tells CommonConfigManager about how it is published.
 */
public interface ConfigManagerDelegate {

    /**
     * The publisher's name, sent as the "cp" header.
     */
    String getCpName();

    /**
     * The market the package is published in, sent as the "distribution-channels" header.
     */
    String getPublishMarket();
}
