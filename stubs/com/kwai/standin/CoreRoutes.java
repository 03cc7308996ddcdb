/*
 * Stand-in for the SDK's monitor service, which collects the cost and outcome of the SDK's
 * requests (MonitorHelper, KwaiNetwork), and for the permission hint texts (PermissionModel). What
 * the monitor receives is kept in the server's state for tests to read.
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
        registerPermissionHints(s);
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

    /** Path of the permission hint texts (PermissionModel). */
    public static final String PERMISSION_HINT_PATH = "/game/permission/hint";

    /**
     * GET /game/permission/hint?app_id: the hint text of each runtime permission the SDK asks
     * for; without an app_id the answer is a failure (result 0).
     */
    public static void registerPermissionHints(StandInServer s) {
        s.route(PERMISSION_HINT_PATH, req -> {
            String appId = req.param("app_id");
            if (appId == null || appId.isEmpty()) {
                return StandInServer.Response.json("{\"result\":0,\"error_msg\":\"app_id is empty\"}");
            }
            String[][] hints = {
                    {"android.permission.READ_PHONE_STATE", "读取设备状态：用于识别设备，保障账号安全"},
                    {"android.permission.WRITE_EXTERNAL_STORAGE", "存储：用于保存游戏资源与日志"},
                    {"android.permission.READ_EXTERNAL_STORAGE", "存储：用于读取游戏资源"},
                    {"android.permission.ACCESS_FINE_LOCATION", "位置：用于推荐附近的服务器"},
                    {"android.permission.ACCESS_COARSE_LOCATION", "位置：用于推荐附近的服务器"}
            };
            JsonArray permissions = new JsonArray();
            for (String[] hint : hints) {
                JsonObject item = new JsonObject();
                item.addProperty("permission", hint[0]);
                item.addProperty("desc", hint[1]);
                permissions.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("app_id", appId);
            answer.add("permissions", permissions);
            return StandInServer.Response.json(answer.toString());
        });
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> monitorInfos(StandInServer s) {
        return (List<JsonObject>) s.state.get(MONITOR_INFOS);
    }
}
