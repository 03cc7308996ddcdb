package com.kwai.opensdk.kwaigame.client.login;

/**
 * The login modes the login and bind screens switch between.
 */
public enum UserSelectLoginMode {
    /** Authorization through the Kwai app. */
    KWAI_LOGIN,
    /** Phone number and SMS code. */
    PHONE_NUM_LOGIN,
    /** One-click login with the SIM's number through the carrier. */
    QUICK_LOGIN
}
