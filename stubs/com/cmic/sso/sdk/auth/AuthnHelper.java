/*
 * Stand-in for the China Mobile one-click sign-in SDK (com.cmic.sso.sdk), which can't be had
 * here. It serves the SIM given with setSimNumber (a test or the README sets it): getPhoneInfo
 * answers resultCode 103000 with the masked number, loginAuth with a token the stand-in server's
 * one-click login path maps back to the number. Without a SIM both answer resultCode 200010.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static final AuthnHelper INSTANCE = new AuthnHelper();
    private static volatile String sSimNumber;

    /** The number of the SIM in the device; null for no SIM. */
    public static void setSimNumber(String number) {
        sSimNumber = number;
    }

    public static AuthnHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            String number = sSimNumber;
            if (!valid(appId, appKey, result) || !hasSim(number, result)) {
                listener.onGetTokenComplete(result);
                return;
            }
            result.put("resultCode", 103000);
            result.put("desc", "success");
            result.put("securityphone", mask(number));
        } catch (JSONException ignored) {
        }
        listener.onGetTokenComplete(result);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            String number = sSimNumber;
            if (!valid(appId, appKey, result) || !hasSim(number, result)) {
                listener.onGetTokenComplete(result);
                return;
            }
            result.put("resultCode", 103000);
            result.put("resultDesc", "success");
            result.put("token", token("CM", number));
        } catch (JSONException ignored) {
        }
        listener.onGetTokenComplete(result);
    }

    private static boolean valid(String appId, String appKey, JSONObject result) throws JSONException {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            result.put("resultCode", 102203);
            result.put("desc", "appid or appkey empty");
            result.put("resultDesc", "appid or appkey empty");
            return false;
        }
        return true;
    }

    private static boolean hasSim(String number, JSONObject result) throws JSONException {
        if (number == null || number.isEmpty()) {
            result.put("resultCode", 200010);
            result.put("desc", "no sim card");
            result.put("resultDesc", "no sim card");
            return false;
        }
        return true;
    }

    static String mask(String number) {
        return number.length() < 7 ? number
                : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** prefix, the number in hex, and a nonce: "CM-31333830...-1f3a". */
    static String token(String prefix, String number) {
        StringBuilder hex = new StringBuilder();
        for (char c : number.toCharArray()) {
            hex.append(Integer.toHexString(c));
        }
        return prefix + "-" + hex + "-" + Long.toHexString(System.nanoTime());
    }
}
