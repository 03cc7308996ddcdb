package com.kwai.opensdk.phonelogin.phonecode;

/**
 * Verification result of an SMS code the user typed.
 */
public interface PhoneCodeInvalidListener {
    void onSuccess();

    void onFailure();
}
