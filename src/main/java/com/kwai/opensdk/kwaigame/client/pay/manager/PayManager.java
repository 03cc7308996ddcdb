/*
 * Posts forms to the pay gateway and turns its JSON replies into typed GatewayPayResponse objects.
 * Both static request methods follow the same path. They return null for an empty merchant id, a
 * null network type or an empty reply body. Otherwise they parse the JSON, throw
 * GatewayPayException when code is not SUCCESS, and copy the needed fields into a body object. A
 * body that is not valid JSON becomes an empty object, so it ends in the exception path with an
 * empty code.
 */
package com.kwai.opensdk.kwaigame.client.pay.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.pay.constants.PayConstant;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {
    private static final String TAG = "PayManager";
    /**
     * Eagerly created singleton; it holds no state, since both request methods are static.
     */
    private static PayManager payManager = new PayManager();

    public static PayManager getInstance() {
        return payManager;
    }

    /**
     * Asks the gateway for the merchant's pay configuration, reporting which wallet apps and pay
     * SDKs are on the device; callers must handle both a null return and GatewayPayException.
     */
    public static GatewayPayResponse<GatewayPayConfigResponse> gateWatPayConfig(Context context, String merchantId, boolean isInstallWechatPaySdk, boolean isInstallAliPaySdk, boolean isInstallWeChat, boolean isInstallAlipay) throws Exception {
        if (TextUtils.isEmpty(merchantId)) {
            Log.e(TAG, "cancel gateWatPayConfig merchantId " + merchantId);
            return null;
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return null;
        } else {
            String data = PayConstant.getPayHost() + "pay/trade/config";
            // The capacity of 3 is only a hint; the map grows to hold all five flags, each sent as
            // the text "true" or "false".
            Map hashMap = new HashMap(3);
            hashMap.put("merchant_id", merchantId);
            hashMap.put("is_install_wechat_sdk", String.valueOf(isInstallWechatPaySdk));
            hashMap.put("is_install_alipay_sdk", String.valueOf(isInstallAliPaySdk));
            hashMap.put("is_install_wechat", String.valueOf(isInstallWeChat));
            hashMap.put("is_install_alipay", String.valueOf(isInstallAlipay));
            // The same variable now holds the reply body instead of the URL.
            data = NetUtil.postFrom(data, hashMap, GatewayPayUtils.buildHeaderParam());
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject jSONObject = null;
            try {
                jSONObject = new JSONObject(data);
            } catch (Throwable e) {
                Log.e(TAG, " gateWatPayConfig " + e.toString());
                jSONObject = new JSONObject();
            }
            // The match is exact and case-sensitive, so a code of "success" or a missing code is
            // treated as failure.
            if (!jSONObject.optString("code").equals("SUCCESS")) {
                GatewayPayResponse response = new GatewayPayResponse(jSONObject.optString("code"), jSONObject.optString("msg"), null);
                throw new GatewayPayException(response);
            }
            GatewayPayConfigResponse gatewayPayConfigResponse = new GatewayPayConfigResponse();
            JSONObject providerConfig = null;
            // optString returns provider_config as text, so it is parsed a second time; an empty
            // or invalid value throws here, is ignored, and leaves providerConfig null.
            try {
                providerConfig = new JSONObject(jSONObject.optString("provider_config"));
            } catch (Exception e2) {
            }
            gatewayPayConfigResponse.mProviderConfig = new HashMap();
            // a missing or malformed provider config leaves the map empty
            if (providerConfig != null) {
                Iterator keys = providerConfig.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each value is stored as text, so a nested object or a number keeps only its
                    // string form.
                    gatewayPayConfigResponse.mProviderConfig.put(key, providerConfig.optString(key));
                }
            }
            return new GatewayPayResponse(jSONObject.optString("code"), jSONObject.optString("msg"), gatewayPayConfigResponse);
        }
    }

    /**
     * Requests a prepay order for one provider and type, forwarding the caller's signed order
     * fields unchanged; a null return and the exception occur in the same cases as in
     * gateWatPayConfig.
     */
    public static GatewayPayResponse<GatewayPayPrepayResponse> gatewayPayPrepay(Context context, String provider, String type, String merchantId, long timestamp, String version, String format, String sign, String bizContent) throws Exception {
        if (TextUtils.isEmpty(merchantId)) {
            Log.e(TAG, "cancel gatewayPayPrepay merchantId " + merchantId);
            return null;
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return null;
        } else {
            // Provider and type appear both in the URL path and in the form body.
            String data = PayConstant.getPayHost() + "pay/trade/prepay/" + provider + "/" + type;
            Map hashMap = new HashMap(8);
            hashMap.put("provider", provider);
            hashMap.put("TYPE", type);
            hashMap.put("merchant_id", merchantId);
            // The timestamp is sent as its decimal text, e.g. 1700000000 becomes "1700000000".
            hashMap.put("timestamp", "" + timestamp);
            hashMap.put("version", version);
            hashMap.put("format", format);
            hashMap.put("sign", sign);
            hashMap.put("biz_content", bizContent);
            data = NetUtil.postFrom(data, hashMap, GatewayPayUtils.buildHeaderParam());
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject jSONObject = null;
            try {
                jSONObject = new JSONObject(data);
            } catch (Throwable e) {
                Log.e(TAG, " gatewayPayPrepay " + e.toString());
                jSONObject = new JSONObject();
            }
            if (!jSONObject.optString("code").equals("SUCCESS")) {
                GatewayPayResponse response = new GatewayPayResponse(jSONObject.optString("code"), jSONObject.optString("msg"), null);
                throw new GatewayPayException(response);
            }
            GatewayPayPrepayResponse gatewayPayPrepayResponse = new GatewayPayPrepayResponse();
            gatewayPayPrepayResponse.mOutTradeNo = jSONObject.optString("out_trade_no");
            gatewayPayPrepayResponse.mGatewayTradeNo = jSONObject.optString("gateway_trade_no");
            gatewayPayPrepayResponse.mReferer = jSONObject.optString("referer");
            // Unlike gateWatPayConfig, provider_config is kept here as raw text and is not split
            // into a map.
            gatewayPayPrepayResponse.mProviderConfig = jSONObject.optString("provider_config");
            // Any of these fields missing from the reply becomes an empty string through
            // optString.
            return new GatewayPayResponse(jSONObject.optString("code"), jSONObject.optString("msg"), gatewayPayPrepayResponse);
        }
    }
}
