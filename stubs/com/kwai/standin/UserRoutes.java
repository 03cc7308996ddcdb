/*
 * Stand-in for the SDK's sign-in services: the phone passport (SMS codes, SMS code login,
 * carrier one-click login, the account choice of a phone with several accounts), the web
 * authorization page, and the game service's login, visitor, token, bind, logout and user paths.
 * Answers are computed from the request; the accounts live in the server's state under "user.*".
 *
 * - An SMS code is six digits made for the phone when it is requested (smsCode(s, phone) reads the
 *   last one, as the phone would); a code login with that code signs the phone's passport account
 *   in (made on first use), any other code is refused with CODE_SMS_WRONG.
 * - A carrier token (from the carrier stand-ins: "<carrier>-<number in hex>-<nonce>") names the
 *   SIM's number; the one-click login signs that number's account in.
 * - The authorization page (/oauth2/authorize) is a page with one "authorize" link to the
 *   redirect URI carrying a one-time code for the passport account of the session cookie.
 * - /game/login exchanges such a code (platform ks), a black-tag service token (platform
 *   passport) or a visitor account's user and password (platform ks_game_cloud) for a game token
 *   and a refresh token; /game/anonymous makes a visitor account with a generated user and
 *   password; /game/bind links the visitor account of the game token to the passport account of
 *   the code.
 */
package com.kwai.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRoutes {
    /** Refusals. */
    public static final int CODE_PARAM = 100200100;
    public static final int CODE_SMS_WRONG = 100110013;
    public static final int CODE_MULTI_USER = 100110031;
    public static final int CODE_TOKEN_INVALID = 100110020;
    public static final int CODE_AUTH_CODE = 100202000;
    public static final int CODE_LOGIN_EXPIRED = 100201001;
    public static final int CODE_GAME_BOUND = 100201101;
    public static final int CODE_USER_BOUND = 100201102;
    public static final int CODE_CLOUD_NO_USER = 201113;
    public static final int CODE_CLOUD_PASSWORD = 201114;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A passport (phone) account. */
    public static final class Passport {
        public final String userId;
        public final String phone;
        public final String name;

        Passport(String userId, String phone, String name) {
            this.userId = userId;
            this.phone = phone;
            this.name = name;
        }
    }

    /** A game account of one app: a passport account's, or a visitor's. */
    public static final class GameAccount {
        public final String appId;
        public final String gameId;
        public volatile String userId;
        public final String cloudUser;
        public final String cloudPassword;
        public volatile String gameToken;
        public volatile String refreshToken;
        public volatile boolean newUser = true;

        GameAccount(String appId, String gameId, String userId, String cloudUser, String cloudPassword) {
            this.appId = appId;
            this.gameId = gameId;
            this.userId = userId;
            this.cloudUser = cloudUser;
            this.cloudPassword = cloudPassword;
        }

        public boolean isVisitor() {
            return userId == null;
        }
    }

    public static void register(final StandInServer s) {
        // phone passport
        s.route("/pass/kuaishou/sms/requestMobileCode", req -> requestSmsCode(s, req));
        s.route("/pass/kuaishou/login/mobileCode", req -> smsCodeLogin(s, req, false));
        s.route("/pass/kuaishou/login/multiUserToken", req -> multiUserToken(s, req));
        s.route("/pass/kuaishou/login/quick", req -> quickLogin(s, req, false));
        // black-tag passport
        s.route("/pass/gamezt/sms/code", req -> requestSmsCode(s, req));
        s.route("/pass/gamezt/login/mobileCode", req -> smsCodeLogin(s, req, true));
        s.route("/pass/gamezt/login/mobileQuick", req -> quickLogin(s, req, true));
        // web authorization
        s.route("/oauth2/authorize", req -> authorize(s, req));
        // game service
        s.route("/game/login", req -> gameLogin(s, req));
        s.route("/game/anonymous", req -> anonymous(s, req));
        s.route("/game/refresh_token", req -> refreshToken(s, req));
        s.route("/game/verify_token", req -> verifyToken(s, req));
        s.route("/game/user_info", req -> userInfo(s, req));
        s.route("/game/logout", req -> logout(s, req));
        s.route("/game/bind", req -> bind(s, req));
        s.route("/game/cloud_user/state", req -> cloudUserState(s, req));
    }

    // ---- helpers for tests and other routes ----

    /** The last SMS code sent to the phone, as the phone received it; null when none was sent. */
    public static String smsCode(StandInServer s, String phone) {
        return (String) s.state.get("user.sms." + phone);
    }

    /** The game account a game token belongs to; null for an unknown or logged-out token. */
    public static GameAccount accountByToken(StandInServer s, String gameToken) {
        Object gameId = gameToken == null ? null : s.state.get("user.token." + gameToken);
        return gameId == null ? null : (GameAccount) s.state.get("user.game." + gameId);
    }

    public static GameAccount account(StandInServer s, String gameId) {
        return gameId == null ? null : (GameAccount) s.state.get("user.game." + gameId);
    }

    public static Passport passport(StandInServer s, String userId) {
        return userId == null ? null : (Passport) s.state.get("user.passport." + userId);
    }

    /** Adds another passport account to the phone (a phone may have several). */
    public static Passport addPassport(StandInServer s, String phone, String name) {
        synchronized (s.state) {
            Passport p = new Passport(String.valueOf(1000000 + RANDOM.nextInt(9000000)), phone, name);
            s.state.put("user.passport." + p.userId, p);
            passportsOf(s, phone).add(p.userId);
            return p;
        }
    }

    /**
     * The user fields of /game/user_info for a game account: its id, and the uid, name (and open id)
     * of its passport account; a visitor is named by its visitor user (uid 0).
     */
    public static JSONObject userFields(StandInServer s, GameAccount account) throws Exception {
        Passport p = passport(s, account.userId);
        return new JSONObject()
                .put("game_id", account.gameId)
                .put("uid", p != null ? Long.parseLong(p.userId) : 0)
                .put("user_name", p != null ? p.name : account.cloudUser)
                .put("ks_openid", p != null ? "ks" + hexOf(account.appId + ":" + p.userId) : "")
                .put("user_head", "")
                .put("user_gender", "")
                .put("user_city", "");
    }

    // ---- passport ----

    @SuppressWarnings("unchecked")
    private static List<String> passportsOf(StandInServer s, String phone) {
        return (List<String>) s.state.computeIfAbsent("user.phone." + phone,
                k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    private static Passport passportOfPhone(StandInServer s, String phone) {
        synchronized (s.state) {
            List<String> ids = passportsOf(s, phone);
            if (ids.isEmpty()) {
                String masked = phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                return addPassport(s, phone, "用户" + masked);
            }
            return passport(s, ids.get(0));
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** POST sid, type, countryCode, phone: makes and "sends" a six-digit code. */
    private static StandInServer.Response requestSmsCode(StandInServer s, StandInServer.Request req) throws Exception {
        String phone = param(req, "phone");
        if (!isPhone(phone)) {
            return result(CODE_PARAM, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.state.put("user.sms." + phone, code);
        return StandInServer.Response.json(new JSONObject().put("result", 1).toString());
    }

    /**
     * POST phone, smsCode: the phone's passport account with a session token, or the accounts to
     * choose from (CODE_MULTI_USER) when the phone has several. The black-tag variant answers the
     * tokens named after the passport SID instead.
     */
    private static StandInServer.Response smsCodeLogin(StandInServer s, StandInServer.Request req, boolean blackTag) throws Exception {
        String phone = param(req, "phone");
        String smsCode = param(req, "smsCode");
        if (!isPhone(phone) || smsCode == null || smsCode.isEmpty()) {
            return result(CODE_PARAM, "参数错误");
        }
        String sent = smsCode(s, phone);
        if (sent == null || !sent.equals(smsCode)) {
            return result(CODE_SMS_WRONG, "验证码错误");
        }
        s.state.remove("user.sms." + phone);
        return signIn(s, req, phone, blackTag);
    }

    private static StandInServer.Response signIn(StandInServer s, StandInServer.Request req, String phone, boolean blackTag) throws Exception {
        Passport p = passportOfPhone(s, phone);
        List<String> ids = new ArrayList<>(passportsOf(s, phone));
        if (!blackTag && ids.size() > 1) {
            String multiUserToken = "MU" + nonce();
            s.state.put("user.multi." + multiUserToken, phone);
            JSONArray infos = new JSONArray();
            for (String id : ids) {
                Passport each = passport(s, id);
                infos.put(new JSONObject().put("userId", each.userId).put("name", each.name).put("headUrl", ""));
            }
            return StandInServer.Response.json(new JSONObject()
                    .put("result", CODE_MULTI_USER)
                    .put("phone", phone)
                    .put("countryCode", "+86")
                    .put("multiUserToken", multiUserToken)
                    .put("userInfos", infos)
                    .toString());
        }
        return session(s, req, p, blackTag);
    }

    private static StandInServer.Response session(StandInServer s, StandInServer.Request req, Passport p, boolean blackTag) throws Exception {
        String st = "ST" + nonce();
        s.state.put("user.st." + st, p.userId);
        JSONObject answer = new JSONObject()
                .put("result", 1)
                .put("userId", p.userId)
                .put("phone", p.phone)
                .put("isNewUser", false);
        if (blackTag) {
            String sid = param(req, "sid");
            answer.put(sid + "_st", st).put(sid + ".at", "AT" + nonce());
        } else {
            answer.put("kuaishou.oauth_st", st).put("passToken", "PT" + nonce());
        }
        return StandInServer.Response.json(answer.toString());
    }

    /** POST phone, multiUserToken, targetUserId: the chosen account's session. */
    private static StandInServer.Response multiUserToken(StandInServer s, StandInServer.Request req) throws Exception {
        String token = param(req, "multiUserToken");
        Object phone = token == null ? null : s.state.get("user.multi." + token);
        Passport p = passport(s, param(req, "targetUserId"));
        if (phone == null || p == null || !phone.equals(p.phone)) {
            return result(CODE_TOKEN_INVALID, "账号选择已失效");
        }
        s.state.remove("user.multi." + token);
        return session(s, req, p, false);
    }

    /** POST token (and code for CTCC), type: the SIM's number named by the carrier token signs in. */
    private static StandInServer.Response quickLogin(StandInServer s, StandInServer.Request req, boolean blackTag) throws Exception {
        String token = param(req, "token");
        String phone = numberOfCarrierToken(token);
        if (!isPhone(phone)) {
            return result(CODE_TOKEN_INVALID, "一键登录令牌无效");
        }
        if (!blackTag && token.startsWith("CT-") && (param(req, "code") == null || param(req, "code").isEmpty())) {
            return result(CODE_PARAM, "缺少电信授权码");
        }
        return signIn(s, req, phone, blackTag);
    }

    static String numberOfCarrierToken(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("-");
        if (parts.length < 3 || parts[1].length() % 2 != 0) {
            return null;
        }
        StringBuilder number = new StringBuilder();
        try {
            for (int i = 0; i < parts[1].length(); i += 2) {
                number.append((char) Integer.parseInt(parts[1].substring(i, i + 2), 16));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return number.toString();
    }

    // ---- web authorization ----

    /**
     * GET app_id, response_type, state, scope, redirect_uri with the session cookie
     * (kuaishou.oauth_st): a page whose "authorize" link carries a one-time code.
     */
    private static StandInServer.Response authorize(StandInServer s, StandInServer.Request req) throws Exception {
        String redirect = req.param("redirect_uri");
        String st = cookies(req).get("kuaishou.oauth_st");
        Object userId = st == null ? null : s.state.get("user.st." + st);
        if (redirect == null || redirect.isEmpty()) {
            return StandInServer.Response.status(400,
                    new JSONObject().put("result", CODE_PARAM).put("error_msg", "redirect_uri is empty").toString());
        }
        String target;
        if (userId == null) {
            target = redirect + (redirect.contains("?") ? "&" : "?") + "error_msg=" + URLEncoder.encode("未登录", "UTF-8");
        } else {
            String code = "AC" + nonce();
            s.state.put("user.authcode." + code, userId);
            target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + "&state=" + URLEncoder.encode(req.param("state") == null ? "" : req.param("state"), "UTF-8");
        }
        String html = "<html><body><a id=\"authorize\" href=\"" + target.replace("&", "&amp;") + "\">授权登录</a></body></html>";
        return StandInServer.Response.html(html);
    }

    /** The link target of the authorization page's "authorize" link, as a browser reads it. */
    public static String authorizeLink(String html) {
        int at = html.indexOf("href=\"");
        if (at < 0) {
            return null;
        }
        int end = html.indexOf('"', at + 6);
        return html.substring(at + 6, end).replace("&amp;", "&");
    }

    // ---- game service ----

    private static GameAccount newAccount(StandInServer s, String appId, String userId, String cloudUser, String cloudPassword) {
        String gameId;
        do {
            gameId = String.valueOf(100000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000L);
        } while (s.state.containsKey("user.game." + gameId));
        GameAccount account = new GameAccount(appId, gameId, userId, cloudUser, cloudPassword);
        s.state.put("user.game." + gameId, account);
        if (userId != null) {
            s.state.put("user.link." + appId + "." + userId, gameId);
        }
        if (cloudUser != null) {
            s.state.put("user.cloud." + appId + "." + cloudUser, gameId);
        }
        return account;
    }

    /** A fresh game token and refresh token for the account; the old ones stop working. */
    private static JSONObject issue(StandInServer s, GameAccount account) throws Exception {
        synchronized (account) {
            if (account.gameToken != null) {
                s.state.remove("user.token." + account.gameToken);
            }
            account.gameToken = "GT" + nonce();
            account.refreshToken = "RT" + nonce();
            s.state.put("user.token." + account.gameToken, account.gameId);
            return new JSONObject()
                    .put("result", 1)
                    .put("game_id", account.gameId)
                    .put("game_token", account.gameToken)
                    .put("token_sign", hexOf(account.gameId + account.gameToken).substring(0, 16))
                    .put("refresh_token", account.refreshToken)
                    .put("new_user", account.newUser)
                    .put("open_id", account.isVisitor() ? "" : "ks" + hexOf(account.appId + ":" + account.userId))
                    .put("addiction", RealNameRoutes.addictionNow(s, account))
                    .put("ts", System.currentTimeMillis());
        }
    }

    /**
     * POST ?platform&app_id with a JSON (or form) body: code (ks), service_token (passport), or
     * user and password (ks_game_cloud).
     */
    private static StandInServer.Response gameLogin(StandInServer s, StandInServer.Request req) throws Exception {
        String platform = req.param("platform");
        String appId = req.param("app_id");
        if (appId == null || appId.isEmpty() || platform == null) {
            return result(CODE_PARAM, "参数错误");
        }
        GameAccount account;
        if ("ks_game_cloud".equals(platform)) {
            String user = param(req, "user");
            Object gameId = user == null ? null : s.state.get("user.cloud." + appId + "." + user);
            account = account(s, gameId == null ? null : gameId.toString());
            if (account == null) {
                return result(CODE_CLOUD_NO_USER, "账号不存在");
            }
            if (!account.cloudPassword.equals(param(req, "password"))) {
                return result(CODE_CLOUD_PASSWORD, "密码错误");
            }
        } else {
            Object userId = null;
            String code = param(req, "code");
            if (code != null && !code.isEmpty()) {
                userId = s.state.remove("user.authcode." + code);
            } else if (param(req, "service_token") != null) {
                userId = s.state.get("user.st." + param(req, "service_token"));
            }
            if (userId == null) {
                return result(CODE_AUTH_CODE, "授权已失效，请重新登录");
            }
            Object gameId = s.state.get("user.link." + appId + "." + userId);
            account = gameId == null ? newAccount(s, appId, userId.toString(), null, null) : account(s, gameId.toString());
        }
        JSONObject answer = issue(s, account);
        account.newUser = false;
        return StandInServer.Response.json(answer.toString());
    }

    /** POST app_id: a new visitor account with its own user and password. */
    private static StandInServer.Response anonymous(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = param(req, "app_id");
        if (appId == null || appId.isEmpty()) {
            return result(CODE_PARAM, "参数错误");
        }
        String user;
        do {
            user = "yk" + (10000000 + RANDOM.nextInt(90000000));
        } while (s.state.containsKey("user.cloud." + appId + "." + user));
        String password = Integer.toString(100000 + RANDOM.nextInt(900000), 36) + (char) ('a' + RANDOM.nextInt(26));
        GameAccount account = newAccount(s, appId, null, user, password);
        JSONObject answer = issue(s, account);
        account.newUser = false;
        answer.put("game_cloud_user", new JSONObject().put("user", user).put("password", password));
        return StandInServer.Response.json(answer.toString());
    }

    /** POST app_id, game_id, refresh_token: a new game token (the refresh token stays). */
    private static StandInServer.Response refreshToken(StandInServer s, StandInServer.Request req) throws Exception {
        GameAccount account = account(s, param(req, "game_id"));
        String refresh = param(req, "refresh_token");
        if (account == null || refresh == null || !refresh.equals(account.refreshToken)
                || !account.appId.equals(param(req, "app_id"))) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        synchronized (account) {
            if (account.gameToken != null) {
                s.state.remove("user.token." + account.gameToken);
            }
            account.gameToken = "GT" + nonce();
            s.state.put("user.token." + account.gameToken, account.gameId);
            return StandInServer.Response.json(new JSONObject()
                    .put("result", 1)
                    .put("game_token", account.gameToken)
                    .put("token_sign", hexOf(account.gameId + account.gameToken).substring(0, 16))
                    .put("addiction", RealNameRoutes.addictionNow(s, account))
                    .put("ts", System.currentTimeMillis())
                    .toString());
        }
    }

    private static GameAccount player(StandInServer s, StandInServer.Request req) {
        Map<String, String> cookies = cookies(req);
        String gameId = req.param("game_id") != null ? req.param("game_id") : cookies.get("game_id");
        String token = req.param("game_token") != null ? req.param("game_token") : cookies.get("game_token");
        GameAccount account = accountByToken(s, token);
        return account != null && account.gameId.equals(gameId) ? account : null;
    }

    private static StandInServer.Response verifyToken(StandInServer s, StandInServer.Request req) throws Exception {
        return player(s, req) == null ? result(CODE_LOGIN_EXPIRED, "登录已过期") : result(1, "");
    }

    /** GET app_id, game_id, game_token: the account's user fields. */
    private static StandInServer.Response userInfo(StandInServer s, StandInServer.Request req) throws Exception {
        GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期");
        }
        return StandInServer.Response.json(userFields(s, account).put("result", 1).toString());
    }

    /** POST app_id, game_id, game_token: the game token stops working. */
    private static StandInServer.Response logout(StandInServer s, StandInServer.Request req) throws Exception {
        GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期");
        }
        synchronized (account) {
            s.state.remove("user.token." + account.gameToken);
            account.gameToken = null;
        }
        return result(1, "");
    }

    /**
     * POST ?platform&app_id&game_id&game_token with body code (or service_token): links the visitor
     * account to the passport account of the code.
     */
    private static StandInServer.Response bind(StandInServer s, StandInServer.Request req) throws Exception {
        GameAccount account = player(s, req);
        if (account == null) {
            return result(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        Object userId = null;
        String code = param(req, "code");
        if (code != null && !code.isEmpty()) {
            userId = s.state.remove("user.authcode." + code);
        } else if (param(req, "service_token") != null) {
            userId = s.state.get("user.st." + param(req, "service_token"));
        }
        if (userId == null) {
            return result(CODE_AUTH_CODE, "授权已失效，请重新绑定");
        }
        if (!account.isVisitor()) {
            return result(CODE_GAME_BOUND, "该游戏账号已绑定其他账号");
        }
        synchronized (s.state) {
            if (s.state.containsKey("user.link." + account.appId + "." + userId)) {
                return result(CODE_USER_BOUND, "该账号已绑定其他游戏账号");
            }
            account.userId = userId.toString();
            s.state.put("user.link." + account.appId + "." + userId, account.gameId);
        }
        return result(1, "");
    }

    /** GET app_id, user: whether the visitor account is bound to a passport account. */
    private static StandInServer.Response cloudUserState(StandInServer s, StandInServer.Request req) throws Exception {
        Object gameId = s.state.get("user.cloud." + req.param("app_id") + "." + req.param("user"));
        GameAccount account = account(s, gameId == null ? null : gameId.toString());
        if (account == null) {
            return result(CODE_CLOUD_NO_USER, "账号不存在");
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("bind", !account.isVisitor()).toString());
    }

    // ---- plumbing ----

    /** A form or query parameter, or a field of a JSON body. */
    static String param(StandInServer.Request req, String name) {
        String value = req.param(name);
        if (value != null) {
            return value;
        }
        String body = req.bodyText().trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                return json.has(name) && !json.isNull(name) ? json.get(name).toString() : null;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private static StandInServer.Response result(int code, String msg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", msg).toString());
    }

    private static String nonce() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static String hexOf(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Map<String, String> cookies(StandInServer.Request req) {
        Map<String, String> cookies = new HashMap<>();
        String header = req.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }
}
