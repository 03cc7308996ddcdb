package com.kwai.opensdk.phonelogin.pwfree.base;

import android.text.TextUtils;

/**
 * Turns a carrier's result code and description into the message shown with error -10013.
 */
public final class PWFreeCode {
    private PWFreeCode() {
    }

    public static String toErrorMsg(int resultCode, String desc) {
        return TextUtils.isEmpty(desc) ? "operator error " + resultCode : desc + "(" + resultCode + ")";
    }
}
