package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Answer of the black-tag one-click (carrier token) login.
 * The passport answer's token keys are named after the passport SID ("&lt;sid&gt;_st",
 * "&lt;sid&gt;.at"), so the whole answer is kept as JSON (getJson) besides result and error_msg.
 */
@JsonAdapter(BlackTagPhoneQuickLoginResult.Adapter.class)
public class BlackTagPhoneQuickLoginResult {
    private int result;
    private String error_msg;
    private String json;

    public static BlackTagPhoneQuickLoginResult fromJson(String json) {
        BlackTagPhoneQuickLoginResult bean = new BlackTagPhoneQuickLoginResult();
        bean.json = json;
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            bean.result = object.has("result") ? object.get("result").getAsInt() : 0;
            bean.error_msg = object.has("error_msg") && !object.get("error_msg").isJsonNull()
                    ? object.get("error_msg").getAsString() : null;
        } catch (RuntimeException e) {
            bean.result = 0;
        }
        return bean;
    }

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getJson() {
        return json;
    }

    public static class Adapter extends TypeAdapter<BlackTagPhoneQuickLoginResult> {
        @Override
        public void write(JsonWriter out, BlackTagPhoneQuickLoginResult value) throws IOException {
            if (value == null || value.json == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.json);
            }
        }

        @Override
        public BlackTagPhoneQuickLoginResult read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            return element == null || element.isJsonNull() ? null : fromJson(element.toString());
        }
    }
}
