/*
 * Stand-in for the SDK client's own server paths beside sign-in and billing (which UserRoutes and
 * PayRoutes answer): the passport service token of a game login, the app's option config and A/B
 * config, the app version check, the device report, the feedback reply flag, push token
 * registration and acks, the active report, the live tokens and the auto-renewal agreement paths.
 * Every answer is computed from the request and the server's state (keys "client.*"):
 *
 * - /game/passport/token answers a service token for the passport account behind a game login
 *   proven by its game token or refresh token (params, cookies or headers); a visitor or an
 *   unknown token is refused.
 * - /game/live/token (anchor) and /game/watch-live/token (viewer) answer the user fields and a
 *   token of such a game login, computed from the account, its game token and the kind.
 * - /game/feedback/has-new tells whether the operator replied (reply) to the game user's feedback.
 * - /game/options answers the config of the app in the request: the defaults of every app, this
 *   app's own options (appOptions: each feature the SDK reads turned on, with placeholder ids,
 *   and the customer service page of this server),
 *   then what a test put under OPTIONS + "." + app id over them; an empty app id is refused.
 * - /game/abtest/client_conf/all gives each key of the app's experiments (AB + "." + app id: key to
 *   {"values": [...], "policy": n}) the value picked for the requester (game id, else device id).
 * - /app/channel/version answers the version the operator published for the app
 *   (publishVersion: its APK served under /app/download/); without one the requester's own
 *   version, so there is nothing to update.
 * - /game/report records the device and answers its retention day (days since its first report).
 * - /api/agreement/config lists the providers that sign agreements; /api/agreement/apply makes an
 *   agreement (never signed here) for a logged-in game account and answers its signing page,
 *   /api/agreement/sign, a plain page of the agreement.
 * - /game/push/register records a player's device tokens by channel type; the operator's lever
 *   pushToPlayer/pushToTopic sends a message through the push service (the default channel's
 *   stand-in) to those devices, or to the devices subscribed to a topic.
 */
package com.kwai.standin;

import com.kwai.chat.components.mypush.gt.GeTuiPushImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ClientRoutes {
    /** State keys a test may fill. */
    public static final String OPTIONS = "client.options";
    public static final String AB = "client.ab";
    public static final String LATEST = "client.latest";
    /** Published APKs by download path. */
    public static final String APKS = "client.apks";
    public static final String FEEDBACK = "client.feedback";
    /** Device id to first report time (ms). */
    public static final String DEVICES = "client.devices";
    /** Push tokens by game id. */
    public static final String PUSH_TOKENS = "client.push";
    /** The default push channel's type, the key of its tokens. */
    static final String DEFAULT_PUSH_CHANNEL = "3";
    /** Agreements by agreement number. */
    public static final String AGREEMENTS = "client.agreements";

    public static final int CODE_PARAM = 100200100;
    public static final int CODE_LOGIN_EXPIRED = 100201001;
    public static final int CODE_NO_PASSPORT = 100110020;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final AtomicLong SEQ = new AtomicLong(1);

    public static void register(final StandInServer s) {
        s.route("/game/passport/token", req -> passportToken(s, req));
        s.route("/game/live/token", req -> liveToken(s, req, "live"));
        s.route("/game/watch-live/token", req -> liveToken(s, req, "watch-live"));
        s.route("/game/options", req -> options(s, req));
        s.route("/game/abtest/client_conf/all", req -> abConfig(s, req));
        s.route("/app/channel/version", req -> version(s, req));
        s.route("/app/download/*", req -> download(s, req));
        s.route("/game/report", req -> deviceReport(s, req));
        s.route("/game/feedback/has-new", req -> feedbackHasNew(s, req));
        s.route("/game/push/register", req -> pushRegister(s, req));
        s.route("/game/push/ack_arrive", req -> pushAck(s, req, "arrive"));
        s.route("/game/push/ack_click", req -> pushAck(s, req, "click"));
        s.route("/app/ad/active", req -> active(s, req));
        s.route("/api/agreement/config", req -> agreementConfig(req));
        s.route("/api/agreement/apply", req -> agreementApply(s, req));
        s.route("/api/agreement/sign", req -> agreementSign(s, req));
    }

    // ---- login-bound paths ----

    /** A value of the request: parameter or JSON field, then cookie, then header. */
    static String value(StandInServer.Request req, String name) {
        String value = UserRoutes.param(req, name);
        if (value == null) {
            value = UserRoutes.cookies(req).get(name);
        }
        if (value == null) {
            value = req.header(name);
        }
        return value;
    }

    /** The game account the request proves with its game token or refresh token; null if none. */
    static UserRoutes.GameAccount player(StandInServer s, StandInServer.Request req) {
        String gameId = value(req, "game_id");
        String token = value(req, "game_token");
        if (token == null) {
            token = value(req, "refresh_token");
        }
        UserRoutes.GameAccount account = UserRoutes.account(s, gameId);
        if (account == null || token == null || token.isEmpty()) {
            return null;
        }
        return token.equals(account.gameToken) || token.equals(account.refreshToken) ? account : null;
    }

    /** The passport service token of the login's passport account. */
    private static StandInServer.Response passportToken(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        UserRoutes.Passport passport = UserRoutes.passport(s, account.userId);
        if (passport == null) {
            return result(CODE_NO_PASSPORT, "游客账号没有通行证");
        }
        String serviceToken = "SVT" + hex(account.gameId + ":" + account.gameToken).substring(0, 24);
        s.state.put("client.service." + serviceToken, passport.userId);
        return StandInServer.Response.json(new JSONObject()
                .put("result", 1)
                .put("sid", "kuaishou.oauth")
                .put("uid", passport.userId)
                .put("service_token", serviceToken)
                .put("ssecurity", hex(serviceToken).substring(0, 16))
                .toString());
    }

    /** The anchor's (live) or viewer's (watch-live) token of the game login, with its user fields. */
    private static StandInServer.Response liveToken(StandInServer s, StandInServer.Request req, String kind) throws Exception {
        UserRoutes.GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        String token = hex(kind + ":" + account.gameId + ":" + account.gameToken);
        return StandInServer.Response.json(UserRoutes.userFields(s, account)
                .put("result", 1)
                .put("service_token", kind + "-" + token.substring(0, 24))
                .put("ssecurity", hex(token).substring(0, 16))
                .toString());
    }

    /** The operator replies to the feedback of the game user (the game_uid the SDK registered). */
    public static void reply(StandInServer s, String gameUid) {
        s.state.put(FEEDBACK + "." + gameUid, Boolean.TRUE);
    }

    private static StandInServer.Response feedbackHasNew(StandInServer s, StandInServer.Request req) throws Exception {
        String gameUid = value(req, "game_uid");
        if (gameUid == null || gameUid.isEmpty()) {
            return result(CODE_PARAM, "game_uid is empty");
        }
        Object flag = s.state.get(FEEDBACK + "." + gameUid);
        return StandInServer.Response.json(new JSONObject().put("result", 1)
                .put("has_new", Boolean.TRUE.equals(flag)).toString());
    }

    /** POST ?app_id&game_id&game_token with {"lan", "token": {channel type: token}}. */
    @SuppressWarnings("unchecked")
    private static StandInServer.Response pushRegister(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期");
        }
        JSONObject body = new JSONObject(req.bodyText().isEmpty() ? "{}" : req.bodyText());
        JSONObject tokens = body.optJSONObject("token");
        if (tokens == null || tokens.length() == 0) {
            return result(CODE_PARAM, "token is empty");
        }
        Map<String, String> stored = (Map<String, String>) s.state.computeIfAbsent(
                PUSH_TOKENS + "." + account.gameId, k -> new ConcurrentHashMap<String, String>());
        for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
            String type = it.next();
            stored.put(type, tokens.getString(type));
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("count", stored.size()).toString());
    }

    private static StandInServer.Response pushAck(StandInServer s, StandInServer.Request req, String kind) throws Exception {
        JSONObject body = new JSONObject(req.bodyText().isEmpty() ? "{}" : req.bodyText());
        String callback = body.optString("callback");
        if (callback.isEmpty()) {
            return result(CODE_PARAM, "callback is empty");
        }
        s.state.put("client.push." + kind + "." + callback, System.currentTimeMillis());
        return result(1, "");
    }

    /**
     * The operator pushes a message (a notification with title and body, or pass-through) to the
     * player's devices whose default-channel token /game/push/register recorded; callback is what
     * the acks carry back. Answers how many devices it reached.
     */
    @SuppressWarnings("unchecked")
    public static int pushToPlayer(StandInServer s, String gameId, boolean passThrough,
                                   String title, String body, String callback) throws Exception {
        Map<String, String> tokens = (Map<String, String>) s.state.get(PUSH_TOKENS + "." + gameId);
        String token = tokens == null ? null : tokens.get(DEFAULT_PUSH_CHANNEL);
        return GeTuiPushImpl.send(token, pushMessage(title, body, callback), passThrough) ? 1 : 0;
    }

    /** The operator pushes a message to every device subscribed to the topic (as pushToPlayer). */
    public static int pushToTopic(StandInServer s, String topic, boolean passThrough,
                                  String title, String body, String callback) throws Exception {
        return GeTuiPushImpl.sendToTopic(topic, pushMessage(title, body, callback), passThrough);
    }

    private static String pushMessage(String title, String body, String callback) throws Exception {
        return new JSONObject().put("push_msg_id", "msg" + SEQ.getAndIncrement())
                .put("title", title).put("body", body).put("push_back", callback).toString();
    }

    // ---- app config ----

    private static String appId(StandInServer.Request req) {
        String appId = value(req, "app_id");
        return appId == null ? "" : appId;
    }

    private static StandInServer.Response options(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = appId(req);
        if (appId.isEmpty()) {
            return result(CODE_PARAM, "app_id is empty");
        }
        JSONObject config = new JSONObject()
                .put("result", 1)
                .put("app_id", appId)
                .put("hio_switch", true)
                .put("tracking_io_switch", true)
                .put("privacy_remind", false)
                .put("feedback_enable", false)
                .put("abtest_enable", s.state.containsKey(AB + "." + appId));
        for (Object extra : new Object[]{appOptions(appId, req.header("Host")), s.state.get(OPTIONS + "." + appId)}) {
            if (extra instanceof JSONObject) {
                JSONObject overlay = (JSONObject) extra;
                for (Iterator<String> it = overlay.keys(); it.hasNext(); ) {
                    String key = it.next();
                    config.put(key, overlay.get(key));
                }
            }
        }
        return StandInServer.Response.json(config.toString());
    }

    /** The game's app id (assets/allin_developer_config.properties). */
    static final String GAME_APP_ID = "ks652700000000000001";

    /**
     * The options the game's app has on the server: visitors get game cloud accounts (and a
     * visitor history), one-click login with each carrier (keys 1 China Mobile, 2 China Unicom,
     * 3 China Telecom: placeholder app ids and keys, which the carrier stand-ins take), the
     * device identifiers collected for activation, the web community, and feedback with the
     * customer service page of this server (host). Other apps have none.
     */
    static JSONObject appOptions(String appId, String host) throws Exception {
        if (!GAME_APP_ID.equals(appId)) {
            return null;
        }
        return new JSONObject()
                .put("create_account_for_visitor", true)
                .put("communication_operator", new JSONObject()
                        .put("1", carrier("300011000001", "cmcc-key", "passport-cmcc"))
                        .put("2", carrier("99166000000001", "cucc-key", "passport-cucc"))
                        .put("3", carrier("8138100001", "ctcc-key", "passport-ctcc")))
                .put("identifier_collection", true)
                .put("community_provider", "https://community.platform.example/community")
                .put("feedback_enable", true)
                .put("customer_service_url", "http://" + host + "/feedback/service");
    }

    private static JSONObject carrier(String appId, String appKey, String passportAppId) throws Exception {
        return new JSONObject().put("app_id", appId).put("app_key", appKey).put("passport_app_id", passportAppId);
    }

    private static StandInServer.Response abConfig(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = appId(req);
        if (appId.isEmpty()) {
            return result(CODE_PARAM, "app_id is empty");
        }
        String who = value(req, "game_id");
        if (who == null || who.isEmpty()) {
            who = req.header("device-id") == null ? "" : req.header("device-id");
        }
        JSONObject config = new JSONObject();
        Object experiments = s.state.get(AB + "." + appId);
        if (experiments instanceof JSONObject) {
            JSONObject all = (JSONObject) experiments;
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject experiment = all.getJSONObject(key);
                JSONArray values = experiment.optJSONArray("values");
                if (values == null || values.length() == 0) {
                    continue;
                }
                int bucket = Math.floorMod((who + ":" + key).hashCode(), values.length());
                config.put(key, new JSONObject().put("value", values.get(bucket))
                        .put("policy", experiment.optInt("policy")));
            }
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("config", config).toString());
    }

    private static StandInServer.Response version(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = appId(req);
        if (appId.isEmpty()) {
            return result(CODE_PARAM, "app_id is empty");
        }
        Object latest = s.state.get(LATEST + "." + appId);
        JSONObject answer = new JSONObject().put("result", 1);
        if (latest instanceof JSONObject) {
            JSONObject info = (JSONObject) latest;
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String key = it.next();
                answer.put(key, info.get(key));
            }
        } else {
            String own = req.header("app-version-code");
            answer.put("package", req.header("package") == null ? "" : req.header("package"))
                    .put("latest_version_code", own == null || own.isEmpty() ? 0 : Integer.parseInt(own.trim()))
                    .put("latest_version_name", req.header("app-version") == null ? "" : req.header("app-version"))
                    .put("force_update", false);
        }
        return StandInServer.Response.json(answer.toString());
    }

    /**
     * The operator publishes a new version of an app: the version check then answers it, with the
     * APK's download address on this server, its size and its MD5 checksum.
     */
    @SuppressWarnings("unchecked")
    public static void publishVersion(StandInServer s, String appId, int versionCode, String versionName,
                                      String description, boolean force, byte[] apk) throws Exception {
        String path = "/app/download/" + appId + "_" + versionCode + ".apk";
        ((Map<String, byte[]>) s.state.computeIfAbsent(APKS, k -> new ConcurrentHashMap<String, byte[]>()))
                .put(path, apk);
        s.state.put(LATEST + "." + appId, new JSONObject().put("latest_version_code", versionCode)
                .put("latest_version_name", versionName).put("description", description)
                .put("force_update", force).put("download_url", s.url() + path)
                .put("file_size", apk.length).put("checksum", digest("MD5", apk)));
    }

    @SuppressWarnings("unchecked")
    private static StandInServer.Response download(StandInServer s, StandInServer.Request req) {
        Map<String, byte[]> apks = (Map<String, byte[]>) s.state.get(APKS);
        byte[] apk = apks == null ? null : apks.get(req.path);
        if (apk == null) {
            return StandInServer.Response.status(404, "{}");
        }
        return StandInServer.Response.file("application/vnd.android.package-archive", apk);
    }

    // ---- device ----

    @SuppressWarnings("unchecked")
    private static StandInServer.Response deviceReport(StandInServer s, StandInServer.Request req) throws Exception {
        String deviceId = req.header("device-id");
        if (deviceId == null || deviceId.isEmpty()) {
            return result(CODE_PARAM, "device-id is empty");
        }
        Map<String, Long> devices = (Map<String, Long>) s.state.computeIfAbsent(DEVICES,
                k -> new ConcurrentHashMap<String, Long>());
        long now = System.currentTimeMillis();
        Long first = devices.putIfAbsent(deviceId, now);
        long retention = first == null ? 0 : (now - first) / DAY_MS;
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("retention", retention).toString());
    }

    private static StandInServer.Response active(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = appId(req);
        if (appId.isEmpty()) {
            return result(CODE_PARAM, "app_id is empty");
        }
        JSONObject body = new JSONObject(req.bodyText().isEmpty() ? "{}" : req.bodyText());
        s.state.put("client.active." + appId + "." + body.optString("oaid"), body.optString("imei"));
        return result(1, "");
    }

    // ---- auto-renewal ----

    private static StandInServer.Response agreementConfig(StandInServer.Request req) throws Exception {
        if (appId(req).isEmpty()) {
            return StandInServer.Response.json(new JSONObject().put("code", 3004)
                    .put("message", "app_id is empty").toString());
        }
        return StandInServer.Response.json(new JSONObject().put("code", 1).put("message", "ok")
                .put("providers", new JSONArray().put(1).put(2)).toString());
    }

    @SuppressWarnings("unchecked")
    private static StandInServer.Response agreementApply(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = appId(req);
        UserRoutes.GameAccount account = UserRoutes.account(s, value(req, "game_id"));
        if (appId.isEmpty() || account == null || !appId.equals(account.appId)) {
            return StandInServer.Response.json(new JSONObject().put("code", 3016)
                    .put("message", "user info is null").toString());
        }
        String price = value(req, "price");
        long cents;
        try {
            cents = Long.parseLong(price);
        } catch (Exception e) {
            return StandInServer.Response.json(new JSONObject().put("code", 3004)
                    .put("message", "price is not a number:" + price).toString());
        }
        String agreementNo = "AG" + System.currentTimeMillis() + SEQ.getAndIncrement();
        Map<String, String> agreement = new ConcurrentHashMap<>();
        agreement.put("game_id", account.gameId);
        agreement.put("product_id", String.valueOf(value(req, "product_id")));
        agreement.put("price", String.valueOf(cents));
        agreement.put("provider", String.valueOf(value(req, "provider")));
        agreement.put("status", "unsigned");
        ((Map<String, Map<String, String>>) s.state.computeIfAbsent(AGREEMENTS,
                k -> new ConcurrentHashMap<String, Map<String, String>>())).put(agreementNo, agreement);
        String signUrl = "http://" + req.header("Host") + "/api/agreement/sign?agreement_no=" + agreementNo;
        return StandInServer.Response.json(new JSONObject().put("code", 1).put("message", "ok")
                .put("agreement_no", agreementNo)
                .put("data", new JSONObject().put("agreement_no", agreementNo).put("sign_url", signUrl).toString())
                .toString());
    }

    /** GET ?agreement_no: a plain page of the agreement to sign; signing is not played here. */
    @SuppressWarnings("unchecked")
    private static StandInServer.Response agreementSign(StandInServer s, StandInServer.Request req) throws Exception {
        Map<String, Map<String, String>> all = (Map<String, Map<String, String>>) s.state.get(AGREEMENTS);
        String agreementNo = value(req, "agreement_no");
        Map<String, String> agreement = all == null || agreementNo == null ? null : all.get(agreementNo);
        if (agreement == null) {
            return StandInServer.Response.status(404, "<html><body><p>No such agreement.</p></body></html>");
        }
        String provider = agreement.get("provider").equals("2") ? "微信" : agreement.get("provider").equals("1") ? "支付宝" : "";
        return StandInServer.Response.html("<html><body><h1>自动续费协议</h1><p>" + OtherRoutes.escape(agreementNo)
                + "</p><p>" + OtherRoutes.escape(agreement.get("product_id")) + " " + agreement.get("price") + " 分 "
                + provider + "</p><p>" + agreement.get("status") + "</p></body></html>");
    }

    // ---- plumbing ----

    private static StandInServer.Response result(int code, String msg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", msg).toString());
    }

    private static String hex(String text) {
        return digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The agreements made so far, for tests. */
    @SuppressWarnings("unchecked")
    public static List<String> agreementNumbers(StandInServer s) {
        Object all = s.state.get(AGREEMENTS);
        return all == null ? new ArrayList<String>() : new ArrayList<>(((Map<String, ?>) all).keySet());
    }
}
