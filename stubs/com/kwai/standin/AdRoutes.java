/*
 * Stand-in for the ad layer's config service, which can't be had here. Every answer is computed
 * from the request's app id (and position name) and the ad consoles' data, ad_consoles.json
 * beside this class (each app's positions with their ad type, network, network app id and slot
 * ids, and the apps it promotes as local ads):
 *
 * - /app/ad/drift?app_id (ConfigTask): the app's networks, the first as the default, and each
 *   network's first slot id per ad type.
 * - /app/ad/drift/v2?app_id&position_name (ConfigHttpRequestManager): the position's slots under
 *   its ad type, with its hot_reload, interval and day_max_limit settings.
 * - /app/ad/drift/config?app_id: the app's id on each of its networks.
 * - /app/ad/promotion/flow?app_id&num: the promoted apps, at most num, their files' paths on this
 *   server made whole; /app/ad/files/NAME serves the placeholder files in ad_files/.
 *
 * An app or position the data doesn't hold is refused (result 0).
 */
package com.kwai.standin;

import com.kwai.allin.ad.ADConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class AdRoutes {
    private static JSONObject sConsoles;

    public static void register(final StandInServer s) {
        s.route("/app/ad/drift", AdRoutes::drift);
        s.route("/app/ad/drift/v2", AdRoutes::positionDrift);
        s.route("/app/ad/drift/config", AdRoutes::networkConfig);
        s.route("/app/ad/promotion/flow", AdRoutes::promotion);
        s.route("/app/ad/files/*", AdRoutes::file);
    }

    /** The ad consoles' data: app id to its positions and promotion. */
    static synchronized JSONObject consoles() {
        if (sConsoles == null) {
            try (InputStream in = AdRoutes.class.getResourceAsStream("ad_consoles.json")) {
                sConsoles = new JSONObject(new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("ad_consoles.json", e);
            }
        }
        return sConsoles;
    }

    /** What the consoles hold for the request's app, or null for an app they don't hold. */
    private static JSONObject app(StandInServer.Request req) {
        String appId = req.param("app_id");
        return appId == null ? null : consoles().optJSONObject(appId);
    }

    private static JSONObject positions(StandInServer.Request req) {
        JSONObject app = app(req);
        return app == null ? null : app.optJSONObject("positions");
    }

    private static StandInServer.Response drift(StandInServer.Request req) throws Exception {
        JSONObject positions = positions(req);
        if (positions == null) {
            return refused("unknown app");
        }
        // network id to {ad type: its first slot id}, in the order the positions name the networks
        JSONObject drifts = new JSONObject();
        JSONArray priority = new JSONArray();
        for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
            JSONObject position = positions.getJSONObject(it.next());
            String network = String.valueOf(ADConstant.mapToChannelId(position.getString("network")));
            if (!drifts.has(network)) {
                drifts.put(network, new JSONObject());
                priority.put(Integer.parseInt(network));
            }
            drifts.getJSONObject(network).put(String.valueOf(position.getInt("type")),
                    position.getJSONArray("slot_ids").getString(0));
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1)
                .put("ad_product", priority.getInt(0))
                .put("ad_priority", priority)
                .put("ad_drift", drifts.toString())
                .toString());
    }

    private static StandInServer.Response positionDrift(StandInServer.Request req) throws Exception {
        JSONObject positions = positions(req);
        String name = req.param("position_name");
        JSONObject position = positions == null || name == null ? null : positions.optJSONObject(name);
        if (position == null) {
            return refused("unknown position");
        }
        int network = ADConstant.mapToChannelId(position.getString("network"));
        JSONArray slots = new JSONArray();
        JSONArray slotIds = position.getJSONArray("slot_ids");
        for (int i = 0; i < slotIds.length(); i++) {
            slots.put(new JSONObject().put("ad_sdk", network).put("slot_id", slotIds.getString(i)));
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1)
                .put("hot_reload", position.optBoolean("hot_reload"))
                .put("interval", position.optLong("interval"))
                .put("day_max_limit", position.optInt("day_max_limit"))
                .put("ad_drift", new JSONObject().put(String.valueOf(position.getInt("type")), slots))
                .toString());
    }

    private static StandInServer.Response networkConfig(StandInServer.Request req) throws Exception {
        JSONObject positions = positions(req);
        if (positions == null) {
            return refused("unknown app");
        }
        JSONObject sdkConfig = new JSONObject();
        for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
            JSONObject position = positions.getJSONObject(it.next());
            sdkConfig.put(String.valueOf(ADConstant.mapToChannelId(position.getString("network"))),
                    new JSONArray().put(new JSONObject().put("sdk_app_id", position.getString("network_app_id"))));
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("sdk_config", sdkConfig).toString());
    }

    private static StandInServer.Response promotion(StandInServer.Request req) throws Exception {
        JSONObject app = app(req);
        if (app == null) {
            return refused("unknown app");
        }
        int num = req.param("num") == null ? Integer.MAX_VALUE : Integer.parseInt(req.param("num"));
        JSONArray promoted = app.optJSONArray("promotion");
        JSONArray data = new JSONArray();
        for (int i = 0; promoted != null && i < promoted.length() && i < num; i++) {
            JSONObject entry = new JSONObject(promoted.getJSONObject(i).toString());
            for (String key : new String[] {"download_link", "res_url", "icon"}) {
                if (entry.optString(key).startsWith("/")) {
                    entry.put(key, "http://" + req.header("Host") + entry.getString(key));
                }
            }
            data.put(entry);
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("data", data).toString());
    }

    private static StandInServer.Response file(StandInServer.Request req) throws Exception {
        try (InputStream in = AdRoutes.class.getResourceAsStream("ad_files/" + req.path.substring("/app/ad/files/".length()))) {
            if (in == null) {
                return StandInServer.Response.status(404, "{}");
            }
            return StandInServer.Response.file("application/octet-stream", StandInServer.readAll(in));
        }
    }

    private static StandInServer.Response refused(String msg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", 0).put("error_msg", msg).toString());
    }
}
