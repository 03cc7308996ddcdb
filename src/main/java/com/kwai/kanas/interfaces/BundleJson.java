package com.kwai.kanas.interfaces;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Bundle of event params into the JSON text the events carry.
 */
final class BundleJson {

    private BundleJson() {
    }

    /**
     * "" for a null or empty bundle. Strings, numbers and booleans keep their JSON type; any other
     * value is written as its String.valueOf.
     */
    static String toJson(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value == null) {
                    json.put(key, JSONObject.NULL);
                } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                    json.put(key, value);
                } else {
                    json.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {
                // a NaN or infinite number: keep its text
                try {
                    json.put(key, String.valueOf(value));
                } catch (JSONException ignore) {
                }
            }
        }
        return json.toString();
    }
}
