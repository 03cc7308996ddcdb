/*
 * Stand-in for the device id server: it issues one id per device fingerprint (the hash of the
 * stable parts of the collected environment) and takes the environment reports and events of the
 * id service; what it receives is kept in the server's state. (The SDK's device and activation
 * reports are ClientRoutes' paths.)
 */
package com.kwai.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceRoutes {

    public static final String EGID_PATH = "/rest/infra/dfp/egid";
    public static final String ENV_PATH = "/rest/infra/dfp/env";
    public static final String EVENT_PATH = "/rest/infra/dfp/event";

    /** Header of the security SDK's signature of the body, the HMAC-SHA256 under the app's key. */
    public static final String SIGN_HEADER = "X-Dfp-Sign";
    /**
     * Property added to each request kept: "valid" or "invalid" for a signed body (checked with
     * the app id as the app's key), "none" for an unsigned one.
     */
    public static final String SIGNATURE = "_signature";

    /** State key: Map fingerprint -> device id issued. */
    public static final String EGIDS = "device.egids";
    /** State key: List of JsonObject, the id requests received. */
    public static final String EGID_REQUESTS = "device.egid.requests";
    /** State key: List of JsonObject, the environment reports received. */
    public static final String ENV_REPORTS = "device.env.reports";
    /** State key: List of JsonObject, the id service's events received. */
    public static final String EVENTS = "device.events";

    public static void register(final StandInServer s) {
        s.state.put(EGIDS, new ConcurrentHashMap<String, String>());
        for (String key : new String[]{EGID_REQUESTS, ENV_REPORTS, EVENTS}) {
            s.state.put(key, Collections.synchronizedList(new ArrayList<Object>()));
        }

        s.route(EGID_PATH, req -> {
            JsonObject body = json(req);
            if (body == null || !body.has("env") || !body.get("env").isJsonObject()) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"env expected\"}");
            }
            body.addProperty(SIGNATURE, signature(req, body));
            list(s, EGID_REQUESTS).add(body);
            String fingerprint = fingerprint(body.getAsJsonObject("env"));
            String egid = egids(s).computeIfAbsent(fingerprint,
                    f -> "DFP" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("egid", egid);
            answer.addProperty("server_time", System.currentTimeMillis());
            JsonObject policy = new JsonObject();
            policy.addProperty("dfp_enabled", true);
            policy.addProperty("rp_enabled", false);
            policy.addProperty("env_delay", 0);
            answer.add("policy", policy);
            return StandInServer.Response.json(answer.toString());
        });

        s.route(ENV_PATH, req -> {
            JsonObject body = json(req);
            if (body == null) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"json expected\"}");
            }
            body.addProperty(SIGNATURE, signature(req, body));
            list(s, ENV_REPORTS).add(body);
            return StandInServer.Response.json("{\"result\":1}");
        });

        s.route(EVENT_PATH, req -> {
            JsonObject body = json(req);
            if (body == null) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"json expected\"}");
            }
            list(s, EVENTS).add(body);
            return StandInServer.Response.json("{\"result\":1}");
        });
    }

    /**
     * The hash of the parts of the environment that stay the same on one device: its build and
     * hardware and, when sent, its Android id.
     */
    public static String fingerprint(JsonObject env) throws Exception {
        StringBuilder sb = new StringBuilder();
        JsonObject system = env.has("system") && env.get("system").isJsonObject()
                ? env.getAsJsonObject("system") : new JsonObject();
        for (String key : new String[]{"brand", "manufacturer", "model", "device", "board", "hardware",
                "build_fingerprint"}) {
            sb.append(text(system, key)).append('|');
        }
        if (env.has("ids") && env.get("ids").isJsonObject()) {
            sb.append(text(env.getAsJsonObject("ids"), "android_id"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String signature(StandInServer.Request req, JsonObject body) throws Exception {
        String sign = req.header(SIGN_HEADER);
        if (sign == null || sign.isEmpty()) {
            return "none";
        }
        String appId = text(body, "app_id");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(req.body)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return !appId.isEmpty() && hex.toString().equals(sign) ? "valid" : "invalid";
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject json(StandInServer.Request req) {
        try {
            JsonElement e = JsonParser.parseString(req.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> egids(StandInServer s) {
        return (Map<String, String>) s.state.get(EGIDS);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(StandInServer s, String key) {
        return (List<T>) s.state.get(key);
    }
}
