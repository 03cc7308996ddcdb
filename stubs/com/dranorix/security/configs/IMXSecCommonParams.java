/*
 * Stand-in for the security SDK's common init params (the SDK can't be had here): the modes the
 * host runs the SDK in.
 */
package com.dranorix.security.configs;

public interface IMXSecCommonParams {
    boolean isDebugMode();

    boolean isTestMode();
}
