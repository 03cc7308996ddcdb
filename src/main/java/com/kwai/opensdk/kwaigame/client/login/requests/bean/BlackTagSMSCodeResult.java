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
 * Answer of the black-tag SMS code request.
 * The passport answer's token keys are named after the passport SID ("&lt;sid&gt;_st",
 * "&lt;sid&gt;.at"), so the whole answer is kept as JSON (getJson) besides result and error_msg.
 */
@JsonAdapter(BlackTagSMSCodeResult.Adapter.class)
public class BlackTagSMSCodeResult {
    private int result;
    private String error_msg;
    private String json;

    public static BlackTagSMSCodeResult fromJson(String json) {
        BlackTagSMSCodeResult bean = new BlackTagSMSCodeResult();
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

    public static class Adapter extends TypeAdapter<BlackTagSMSCodeResult> {
        @Override
        public void write(JsonWriter out, BlackTagSMSCodeResult value) throws IOException {
            if (value == null || value.json == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.json);
            }
        }

        @Override
        public BlackTagSMSCodeResult read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            return element == null || element.isJsonNull() ? null : fromJson(element.toString());
        }
    }
}
