package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An answer of the black-tag passport paths. Their token keys are named after the passport SID
 * ("&lt;sid&gt;_st", "&lt;sid&gt;.at"), so the whole answer is kept as JSON (getJson) besides
 * result and error_msg. Each answer class names Adapter in its @JsonAdapter.
 */
public abstract class BlackTagAnswer {
    private int result;
    private String error_msg;
    private String json;

    void fill(String json) {
        this.json = json;
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            result = object.has("result") ? object.get("result").getAsInt() : 0;
            error_msg = object.has("error_msg") && !object.get("error_msg").isJsonNull()
                    ? object.get("error_msg").getAsString() : null;
        } catch (RuntimeException e) {
            result = 0;
        }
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

    /** Reads the answer class it is asked for from the whole JSON, and writes that JSON back. */
    public static class Adapter implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null || ((BlackTagAnswer) value).json == null) {
                        out.nullValue();
                    } else {
                        out.jsonValue(((BlackTagAnswer) value).json);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement element = JsonParser.parseReader(in);
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    try {
                        T answer = (T) type.getRawType().newInstance();
                        ((BlackTagAnswer) answer).fill(element.toString());
                        return answer;
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
