package com.kwai.opensdk.phonelogin;

/**
 * Told when a phone login shows a screen of its own (code entry, account picker, authorization
 * page) above the caller's, and when that screen is gone again.
 */
public interface PhoneLoginListener {
    void onShowThirdView();

    void onHideThirdView();
}
