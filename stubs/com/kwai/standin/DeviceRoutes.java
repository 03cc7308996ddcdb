/*
 * Stand-in for the device services: the device id server (it issues one id per device
 * fingerprint, the hash of the stable parts of the collected environment, and takes the
 * environment reports and events of the id service), the SDK's device report, and the activation
 * report of the device identifiers. What they receive is kept in the server's state.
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

public class DeviceRoutes {

    public static final String EGID_PATH = "/rest/infra/dfp/egid";
    public static final String ENV_PATH = "/rest/infra/dfp/env";
    public static final String EVENT_PATH = "/rest/infra/dfp/event";
    public static final String DEVICE_REPORT_PATH = "/game/report";
    public static final String ACTIVE_PATH = "/app/ad/active";

    /** State key: Map fingerprint -> device id issued. */
    public static final String EGIDS = "device.egids";
    /** State key: List of JsonObject, the id requests received. */
    public static final String EGID_REQUESTS = "device.egid.requests";
    /** State key: List of JsonObject, the environment reports received. */
    public static final String ENV_REPORTS = "device.env.reports";
    /** State key: List of JsonObject, the id service's events received. */
    public static final String EVENTS = "device.events";
    /** State key: List of StandInServer.Request, the device reports received. */
    public static final String DEVICE_REPORTS = "device.reports";
    /** State key: List of JsonObject, the activation reports (hashed imei and oaid) received. */
    public static final String ACTIVATIONS = "device.activations";
    /** State key: Map device key -> first report time (ms). */
    private static final String FIRST_SEEN = "device.firstSeen";

    public static void register(final StandInServer s) {
        s.state.put(EGIDS, new ConcurrentHashMap<String, String>());
        s.state.put(FIRST_SEEN, new ConcurrentHashMap<String, Long>());
        for (String key : new String[]{EGID_REQUESTS, ENV_REPORTS, EVENTS, ACTIVATIONS, DEVICE_REPORTS}) {
            s.state.put(key, Collections.synchronizedList(new ArrayList<Object>()));
        }

        s.route(EGID_PATH, req -> {
            JsonObject body = json(req);
            if (body == null || !body.has("env") || !body.get("env").isJsonObject()) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"env expected\"}");
            }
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

        s.route(DEVICE_REPORT_PATH, req -> {
            list(s, DEVICE_REPORTS).add(req);
            String device = deviceKey(req);
            long now = System.currentTimeMillis();
            Long first = firstSeen(s).putIfAbsent(device, now);
            long days = first == null ? 0 : (now - first) / (24L * 60 * 60 * 1000);
            // 0 on the first day; the n-th day after it is day n + 1 (2 = next-day retention)
            long retention = days == 0 ? 0 : days + 1;
            return StandInServer.Response.json("{\"result\":1,\"retention\":" + retention + "}");
        });

        s.route(ACTIVE_PATH, req -> {
            JsonObject body = json(req);
            if (body == null) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"json expected\"}");
            }
            body.addProperty("app_id", req.param("app_id"));
            list(s, ACTIVATIONS).add(body);
            return StandInServer.Response.json("{\"result\":1}");
        });
    }

    /**
     * The hash of the parts of the environment that stay the same on one device: its build and
     * hardware and, when sent, its Android id.
     */
    static String fingerprint(JsonObject env) throws Exception {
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

    private static String deviceKey(StandInServer.Request req) {
        for (String name : new String[]{"did", "device_id", "deviceId"}) {
            String value = req.param(name);
            if (value == null) {
                value = req.header(name);
            }
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "unknown";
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
    private static Map<String, Long> firstSeen(StandInServer s) {
        return (Map<String, Long>) s.state.get(FIRST_SEEN);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(StandInServer s, String key) {
        return (List<T>) s.state.get(key);
    }
}
