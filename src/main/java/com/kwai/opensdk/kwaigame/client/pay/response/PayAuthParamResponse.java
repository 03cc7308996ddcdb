/*
 * Holds auth parameters as a string map and offers lookup of one key or a join of all pairs into a
 * single string.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

import com.kwai.common.utils.GatewayPayUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class PayAuthParamResponse extends GatewayBaseResponse implements Serializable {
    public Map<String, String> mAuthParams;

    public String getParam(String key) {
        // A null map and an absent key both give null.
        if (this.mAuthParams == null || !this.mAuthParams.containsKey(key)) {
            return null;
        }
        return this.mAuthParams.get(key);
    }

    /**
     * Joins the entries as key=value with & between them, in the map's iteration order, with keys
     * and values appended as they are; e.g. {a=1, b=2} gives "a=1&b=2".
     */
    public String getAuthParamsStr() {
        if (GatewayPayUtils.mapIsEmpty(this.mAuthParams)) {
            // A null or empty map gives an empty string, not null.
            return "";
        }
        Iterator it = this.mAuthParams.entrySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            stringBuilder.append((String) entry.getKey()).append("=").append((String) entry.getValue());
            if (it.hasNext()) {
                stringBuilder.append("&");
            }
        }
        return stringBuilder.toString();
    }
}
