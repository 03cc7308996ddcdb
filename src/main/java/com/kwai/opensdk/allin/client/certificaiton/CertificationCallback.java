package com.kwai.opensdk.allin.client.certificaiton;

/**
 * Result of the real-name certification screen.
 */
public interface CertificationCallback {
    void onCertificationSuccess();

    void onCertificationFailure(int errorCode, String errorMsg);
}
