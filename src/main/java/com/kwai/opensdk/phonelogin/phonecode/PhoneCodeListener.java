package com.kwai.opensdk.phonelogin.phonecode;

/**
 * Result of sending an SMS code.
 */
public interface PhoneCodeListener {
    void onSendSuccess();

    void onSendFailure(int code, String errorMsg);
}
