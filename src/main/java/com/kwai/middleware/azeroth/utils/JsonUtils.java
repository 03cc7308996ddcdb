/*
 * Reads members of Gson JsonObject values with type checks, falling back to the caller's default
 * when a member is missing, JSON null or of another kind. The two optElement overloads share one
 * path: the two-argument form delegates with parsing turned on, so string members that hold JSON
 * text come back as parsed trees. mergeJsonObject deep-merges one object into another in place.
 */
package com.kwai.middleware.azeroth.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    /**
     * Used by optElement to parse the string form of primitive members.
     */
    public static final JsonParser JSON_PARSER = new JsonParser();

    private JsonUtils() {
    }

    /**
     * @return true if jsonObject.get(key) != null && !jsonObject.get(key).isJsonNull()
     */
    public static boolean hasValue(JsonObject jsonObject, String memberName) {
        return jsonObject.has(memberName) && !jsonObject.get(memberName).isJsonNull();
    }

    /**
     * Changes oriJsonObject in place and only reads src. Keys only in src are added. For a shared
     * key, src wins unless both sides are objects, which are merged recursively. Example: ori
     * {"a":{"x":1},"b":2} with src {"a":{"y":3},"b":{"z":4}} gives
     * {"a":{"x":1,"y":3},"b":{"z":4}}.
     */
    public static void mergeJsonObject(final JsonObject oriJsonObject, final JsonObject src) {
        for (String key : src.keySet()) {
            if (oriJsonObject.has(key) && oriJsonObject.get(key).isJsonObject()
                    && src.get(key).isJsonObject()) {
                mergeJsonObject(oriJsonObject.getAsJsonObject(key), src.getAsJsonObject(key));
            } else {
                // A JSON null in src also overwrites the existing value, since add replaces any
                // member under the same key.
                oriJsonObject.add(key, src.get(key));
            }
        }
    }

    public static boolean optBoolean(JsonObject jsonObject, String memberName, boolean defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        // Only a real boolean counts, so a string "true" or a number 1 falls back to defaultValue.
        if (value != null && value.isJsonPrimitive() && ((JsonPrimitive) value).isBoolean()) {
            return value.getAsBoolean();
        }
        return defaultValue;
    }

    public static double optDouble(JsonObject jsonObject, String memberName, double defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        if (value != null && value.isJsonPrimitive() && ((JsonPrimitive) value).isNumber()) {
            return value.getAsDouble();
        }
        return defaultValue;
    }

    public static JsonElement optElement(JsonObject jsonObject, String memberName) {
        return optElement(jsonObject, memberName, true);
    }

    public static int optInt(JsonObject jsonObject, String memberName, int defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        // Any number passes this check, so a fractional or out-of-range value is converted by
        // getAsInt rather than rejected.
        if (value != null && value.isJsonPrimitive() && ((JsonPrimitive) value).isNumber()) {
            return value.getAsInt();
        }
        return defaultValue;
    }

    public static long optLong(JsonObject jsonObject, String memberName, long defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        if (value != null && value.isJsonPrimitive() && ((JsonPrimitive) value).isNumber()) {
            return value.getAsLong();
        }
        return defaultValue;
    }

    public static String optString(JsonObject jsonObject, String memberName, String defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        // Booleans and numbers pass too, so a member true comes back as "true". Objects, arrays
        // and JSON null give defaultValue.
        if (value != null && value.isJsonPrimitive()) {
            return value.getAsString();
        }
        return defaultValue;
    }

    /**
     * @return the primitive's string value, or the JSON text of an object or array;
     * defaultValue will be returned if there is no such member or the value is JSON null
     */
    public static String optStringEvenIfNotPrimitive(JsonObject jsonObject, String memberName, String defaultValue) {
        JsonElement value = jsonObject.get(memberName);
        if (value != null) {
            if (value.isJsonPrimitive()) {
                return value.getAsString();
            } else if (value.isJsonObject() || value.isJsonArray()) {
                // toString writes compact JSON text, so an array member [1,2] yields "[1,2]".
                return value.toString();
            }
        }
        return defaultValue;
    }

    /**
     * Returns the member, or null if it is missing or JSON null. If parseIfStr is set,
     * a primitive member is parsed as JSON text when possible.
     */
    public static JsonElement optElement(JsonObject jsonObject, String memberName, boolean parseIfStr) {
        JsonElement result = null;
        if (jsonObject.has(memberName)) {
            JsonElement member = jsonObject.get(memberName);
            if (member.isJsonNull()) {
                result = null;
            } else {
                result = member;
                // The test is instanceof JsonPrimitive, so objects and arrays are returned
                // unchanged. A string member holding {"k":1} comes back as a JsonObject.
                if (parseIfStr && member instanceof JsonPrimitive) {
                    try {
                        // result is replaced only when parsing succeeds. Only JsonSyntaxException
                        // is caught.
                        result = JSON_PARSER.parse(member.getAsString());
                    } catch (JsonSyntaxException e) {
                        // not valid JSON text, keep the primitive as is
                    }
                }
            }
        }
        return result;
    }
}
