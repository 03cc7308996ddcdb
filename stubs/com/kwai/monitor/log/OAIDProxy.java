/*
 * Stand-in for the Kwai conversion SDK's OAIDProxy (the SDK can't be had here): the host's source
 * of the device id the SDK reports with.
 */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
