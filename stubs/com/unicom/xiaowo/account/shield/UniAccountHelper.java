/*
 * Stand-in for the China Unicom one-click sign-in SDK (com.unicom.xiaowo.account.shield), which
 * can't be had here. It serves the SIM given with setSimNumber (a test or the README sets it):
 * getPhoneInfo answers resultCode 100 with the masked number, login with resultCode 100 and an
 * access token the stand-in server's one-click login path maps back to the number. Without a SIM
 * both answer resultCode 1 ("no sim card").
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private static volatile String sSimNumber;

    private String appId;
    private String appSecret;

    /** The number of the SIM in the device; null for no SIM. */
    public static void setSimNumber(String number) {
        sSimNumber = number;
    }

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void getPhoneInfo(int timeoutMs, ResultListener listener) {
        listener.onResult(answer(false).toString());
    }

    public void login(int timeoutMs, ResultListener listener) {
        listener.onResult(answer(true).toString());
    }

    private JSONObject answer(boolean token) {
        JSONObject result = new JSONObject();
        try {
            String number = sSimNumber;
            if (appId == null || appId.isEmpty() || appSecret == null || appSecret.isEmpty()) {
                result.put("resultCode", 2);
                result.put("resultMsg", "not initialised");
            } else if (number == null || number.isEmpty()) {
                result.put("resultCode", 1);
                result.put("resultMsg", "no sim card");
            } else {
                JSONObject data = new JSONObject();
                if (token) {
                    StringBuilder hex = new StringBuilder();
                    for (char c : number.toCharArray()) {
                        hex.append(Integer.toHexString(c));
                    }
                    data.put("accessCode", "CU-" + hex + "-" + Long.toHexString(System.nanoTime()));
                    data.put("expires", 1800);
                } else {
                    data.put("mobile", number.length() < 7 ? number
                            : number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                }
                result.put("resultCode", 100);
                result.put("resultMsg", "success");
                result.put("resultData", data);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
