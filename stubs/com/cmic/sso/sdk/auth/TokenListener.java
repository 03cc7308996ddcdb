/*
 * Stand-in for the China Mobile one-click sign-in SDK (com.cmic.sso.sdk), which can't be had
 * here: the callback of AuthnHelper.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
