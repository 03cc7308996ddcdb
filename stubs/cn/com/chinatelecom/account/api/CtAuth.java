/*
 * Stand-in for the China Telecom one-click sign-in SDK (cn.com.chinatelecom.account.api), which
 * can't be had here. It serves the SIM given with setSimNumber (a test or the README sets it):
 * requestPreLogin answers result 0 with the masked number, an access code and a gwAuth token the
 * stand-in server's one-click login path maps back to the number. Without a SIM, mobile data
 * reads as off and the pre-login answers result 80000.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static volatile String sSimNumber;

    private String appId;
    private String appSecret;

    /** The number of the SIM in the device; null for no SIM. */
    public static void setSimNumber(String number) {
        sSimNumber = number;
    }

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object traceLogger) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public boolean isMobileDataEnabled() {
        String number = sSimNumber;
        return number != null && !number.isEmpty();
    }

    public void requestPreLogin(Object config, ResultListener listener) {
        JSONObject result = new JSONObject();
        try {
            String number = sSimNumber;
            if (appId == null || appId.isEmpty() || appSecret == null || appSecret.isEmpty()) {
                result.put("result", 80101);
                result.put("msg", "not initialised");
            } else if (number == null || number.isEmpty()) {
                result.put("result", 80000);
                result.put("msg", "no sim card");
            } else {
                JSONObject data = new JSONObject();
                StringBuilder hex = new StringBuilder();
                for (char c : number.toCharArray()) {
                    hex.append(Integer.toHexString(c));
                }
                String nonce = Long.toHexString(System.nanoTime());
                data.put("accessCode", "AC" + nonce);
                data.put("operatorType", "CT");
                data.put("number", number.length() < 7 ? number
                        : number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                data.put("gwAuth", "CT-" + hex + "-" + nonce);
                data.put("expiredTime", 3600);
                result.put("result", 0);
                result.put("msg", "success");
                result.put("data", data);
            }
        } catch (JSONException ignored) {
        }
        listener.onResult(result.toString());
    }
}
