/*
 * Turns one server drift entry into an SDK id plus a list of (ad type, slot id) pairs, silently
 * dropping keys that don't parse as integers. Example: {"4":"abc","x":"y"} yields [(4,"abc")].
 */
package com.kwai.allin.ad;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConfigADDrift {
    private int adSDK;
    private List<Pair<Integer, String>> adDetails = new ArrayList<>();

    /**
     * With null JSON the SDK id stays 0 and the list stays empty.
     */
    public ConfigADDrift(int adSDK, JSONObject adDetails) {
        if (adDetails != null) {
            this.adSDK = adSDK;
            try {
                Iterator<String> iterator = adDetails.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = adDetails.optString(key);

                    try {
                        this.adDetails.add(Pair.create(Integer.parseInt(key), value));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public int getAdSDK() {
        return adSDK;
    }

    public List<Pair<Integer, String>> getAdDetails() {
        return adDetails;
    }
}
