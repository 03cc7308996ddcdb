/*
 * Stand-in for the SDK's monitor service, which collects the cost and outcome of the SDK's
 * requests (MonitorHelper, KwaiNetwork). What it receives is kept in the server's state for tests
 * to read.
 */
package com.kwai.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoreRoutes {

    /** Path of the monitor service. */
    public static final String MONITOR_PATH = "/rest/gamecloud/gw/monitor";
    /** State key: List of JsonObject, the monitorInfos entries received, in order. */
    public static final String MONITOR_INFOS = "core.monitor.infos";

    public static void register(final StandInServer s) {
        s.state.put(MONITOR_INFOS, Collections.synchronizedList(new ArrayList<JsonObject>()));
        s.route(MONITOR_PATH, req -> {
            JsonObject body;
            try {
                JsonElement parsed = new JsonParser().parse(req.bodyText());
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (Exception e) {
                body = null;
            }
            if (body == null || !body.has("monitorInfos") || !body.get("monitorInfos").isJsonArray()) {
                return StandInServer.Response.status(400, "{\"status\":1,\"result\":0,\"error_msg\":\"no monitorInfos\"}");
            }
            JsonArray infos = body.getAsJsonArray("monitorInfos");
            List<JsonObject> kept = monitorInfos(s);
            for (JsonElement info : infos) {
                if (info.isJsonObject()) {
                    kept.add(info.getAsJsonObject());
                }
            }
            // status 0 tells MonitorHelper the batch is stored and may be deleted locally
            return StandInServer.Response.json("{\"status\":0,\"result\":1,\"received\":" + infos.size() + "}");
        });
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> monitorInfos(StandInServer s) {
        return (List<JsonObject>) s.state.get(MONITOR_INFOS);
    }
}
