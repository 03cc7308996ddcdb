/*
 * Stand-in for the game service's real-name and anti-addiction paths: verifying a name and
 * resident ID number, the player's verification state, the play-time heartbeat and the gifts for
 * verifying. Answers are computed from the request: an 18-character resident ID number with a
 * valid check digit and a real birth date verifies the player, and the birth date decides adult or
 * minor; anything else is refused. Verified players are kept in the server's state under
 * "realname.<game_id>".
 *
 * Play time: an adult plays without limit; a minor or an unverified visitor has a daily allowance
 * (MINOR_LIMIT_SECONDS, VISITOR_LIMIT_SECONDS), counted from the time between heartbeats while the
 * game is in the foreground. Near the end the heartbeat reminds; at the end it says time is up.
 * A test may shorten the allowances and the heartbeat interval by putting numbers under
 * PLAY_LIMIT_MINOR, PLAY_LIMIT_VISITOR (seconds) and HEARTBEAT_INTERVAL (milliseconds) into the
 * state. While the operator's ask for the player's logs is open (LogRoutes.askForLogs), the
 * heartbeat's actions also carry upload_log.
 */
package com.kwai.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class RealNameRoutes {
    public static final String PLAY_LIMIT_MINOR = "realname.limit.minor";
    public static final String PLAY_LIMIT_VISITOR = "realname.limit.visitor";
    public static final String HEARTBEAT_INTERVAL = "realname.heartbeat.interval";

    static final long MINOR_LIMIT_SECONDS = 90 * 60;
    static final long VISITOR_LIMIT_SECONDS = 60 * 60;
    /** The heartbeat reminds when no more than this part of the allowance is left. */
    static final double REMIND_PART = 0.25;
    static final long DEFAULT_INTERVAL_MS = 5 * 60 * 1000;

    /** Refusals of the verify path. */
    static final int ERROR_NAME = 1001;
    static final int ERROR_ID_NUMBER = 1002;
    static final int ERROR_ALREADY_VERIFIED = 1003;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static void register(final StandInServer s) {
        s.route("/game/certificate/verify", req -> verify(s, req));
        s.route("/game/user_info", req -> userInfo(s, req));
        s.route("/game/user-status", req -> heartbeat(s, req));
        s.route("/game/gift-pack/activity/config", RealNameRoutes::gifts);
    }

    /** What the server keeps of a verified player. */
    static final class Verified {
        final String name;
        final int birthYear;
        final int birthMonth;
        final int birthDay;

        Verified(String name, int year, int month, int day) {
            this.name = name;
            this.birthYear = year;
            this.birthMonth = month;
            this.birthDay = day;
        }

        boolean isAdult() {
            return ageOn(new GregorianCalendar()) >= 18;
        }

        int ageOn(Calendar today) {
            int age = today.get(Calendar.YEAR) - birthYear;
            int month = today.get(Calendar.MONTH) + 1;
            if (month < birthMonth || (month == birthMonth && today.get(Calendar.DAY_OF_MONTH) < birthDay)) {
                age--;
            }
            return age;
        }
    }

    /** Play time of one player on one day. */
    static final class PlayTime {
        String day;
        long playedMillis;
        long lastBeat;
    }

    /**
     * The signed-in game account of the request (game_id and game_token from its query, form or
     * cookies, checked against the accounts of UserRoutes), or null.
     */
    static UserRoutes.GameAccount player(StandInServer s, StandInServer.Request req) {
        Map<String, String> cookies = cookies(req);
        String gameId = req.param("game_id") != null ? req.param("game_id") : cookies.get("game_id");
        String token = req.param("game_token") != null ? req.param("game_token") : cookies.get("game_token");
        if (gameId == null || token == null) {
            return null;
        }
        UserRoutes.GameAccount account = UserRoutes.accountByToken(s, token);
        return account != null && gameId.equals(account.gameId) ? account : null;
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

    static Verified verified(StandInServer s, String gameId) {
        Object v = s.state.get("realname." + gameId);
        return v instanceof Verified ? (Verified) v : null;
    }

    private static StandInServer.Response answer(int result, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", result).put("error_msg", message).toString());
    }

    /** A name of 2 to 20 Chinese characters (a middle dot allowed between parts). */
    static boolean isWellFormedName(String name) {
        if (name == null || name.length() < 2 || name.length() > 20 || name.startsWith("·") || name.endsWith("·")) {
            return false;
        }
        for (char c : name.toCharArray()) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (c != '·' && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    /**
     * The birth date {year, month, day} of an 18-character resident ID number whose check digit
     * is right and whose birth date is a real day not in the future; null otherwise.
     */
    static int[] birthDateOf(String id) {
        if (id == null || id.length() != 18) {
            return null;
        }
        String number = id.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        if (number.charAt(17) != CHECK_DIGITS.charAt(sum % 11)) {
            return null;
        }
        int year = Integer.parseInt(number.substring(6, 10));
        int month = Integer.parseInt(number.substring(10, 12));
        int day = Integer.parseInt(number.substring(12, 14));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return null;
        }
        GregorianCalendar birth = new GregorianCalendar(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        if (birth.after(new GregorianCalendar())) {
            return null;
        }
        return new int[]{year, month, day};
    }

    /**
     * POST /game/certificate/verify (id_number, real_name; game_id and game_token as cookies).
     */
    private static StandInServer.Response verify(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount player = player(s, req);
        if (player == null) {
            return answer(UserRoutes.CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        String name = req.param("real_name") == null ? "" : req.param("real_name").trim();
        String id = req.param("id_number") == null ? "" : req.param("id_number").trim();
        if (!isWellFormedName(name)) {
            return answer(ERROR_NAME, "姓名格式不正确");
        }
        int[] birth = birthDateOf(id);
        if (birth == null) {
            return answer(ERROR_ID_NUMBER, "身份证号码不正确");
        }
        if (verified(s, player.gameId) != null) {
            return answer(ERROR_ALREADY_VERIFIED, "该账号已完成实名认证，信息不可修改");
        }
        Verified v = new Verified(name, birth[0], birth[1], birth[2]);
        s.state.put("realname." + player.gameId, v);
        return StandInServer.Response.json(new JSONObject()
                .put("result", 1)
                .put("adult", v.isAdult())
                .toString());
    }

    /**
     * GET /game/user_info?app_id&game_id&game_token: the account's user fields (as UserRoutes
     * gives them), whether it is verified and whether the verified player is an adult. This
     * replaces UserRoutes' answer of the same path, which lacks the verification fields.
     */
    private static StandInServer.Response userInfo(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount player = player(s, req);
        if (player == null) {
            return answer(UserRoutes.CODE_LOGIN_EXPIRED, "登录已过期");
        }
        Verified v = verified(s, player.gameId);
        return StandInServer.Response.json(UserRoutes.userFields(s, player)
                .put("result", 1)
                .put("certificated", v != null)
                .put("adult", v != null && v.isAdult())
                .toString());
    }

    private static long number(StandInServer s, String key, long fallback) {
        Object value = s.state.get(key);
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }

    /**
     * GET /game/user-status?app_id[&type] (game_id and game_token as cookies): counts the time
     * since the last foreground heartbeat and answers the player's anti-addiction state. type 2
     * (to the background) ends the counting until the next heartbeat.
     */
    private static StandInServer.Response heartbeat(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount player = player(s, req);
        if (player == null) {
            return answer(UserRoutes.CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        long interval = number(s, HEARTBEAT_INTERVAL, DEFAULT_INTERVAL_MS);
        JSONObject addiction = addiction(s, player, countPlay(s, player.gameId, req.param("type")));
        JSONObject actions = new JSONObject().put("addiction", addiction);
        if (s.state.containsKey(LogRoutes.ASKED + player.gameId)) {
            actions.put("upload_log", new JSONObject().put("need_upload", true).put("force_upload", true));
        }
        return StandInServer.Response.json(new JSONObject()
                .put("result", 1)
                .put("interval", interval)
                .put("actions", actions)
                .toString());
    }

    /**
     * The player's anti-addiction state after the given play time today: an adult plays without
     * limit, anyone else as a visitor or minor until the limit is used up.
     */
    private static JSONObject addiction(StandInServer s, UserRoutes.GameAccount player, long playedMillis) throws Exception {
        Verified v = verified(s, player.gameId);
        JSONObject addiction = new JSONObject();
        if (v != null && v.isAdult()) {
            addiction.put("status", 0).put("remind_status", 0).put("anonymous", false).put("canClose", true)
                    .put("gameTimeLeft", -1);
        } else {
            // an unverified player (a visitor or not) plays as a visitor
            boolean visitor = v == null;
            long limitMillis = 1000 * (visitor ? number(s, PLAY_LIMIT_VISITOR, VISITOR_LIMIT_SECONDS)
                    : number(s, PLAY_LIMIT_MINOR, MINOR_LIMIT_SECONDS));
            long leftMillis = limitMillis - playedMillis;
            int leftMinutes = (int) Math.max(0, (leftMillis + 59999) / 60000);
            addiction.put("anonymous", player.isVisitor());
            if (leftMillis <= 0) {
                addiction.put("status", 1).put("remind_status", 0).put("canClose", false).put("gameTimeLeft", 0)
                        .put("message", visitor ? "游客体验时间已用完，请完成实名认证后继续游戏。"
                                : "根据防沉迷规定，今日游戏时间已用完。");
            } else if (leftMillis <= limitMillis * REMIND_PART) {
                addiction.put("status", 0).put("remind_status", 1).put("canClose", true)
                        .put("gameTimeLeft", leftMinutes)
                        .put("message", "今日游戏时间还剩" + leftMinutes + "分钟。");
            } else {
                addiction.put("status", 0).put("remind_status", 0).put("canClose", true)
                        .put("gameTimeLeft", leftMinutes);
            }
        }
        return addiction;
    }

    /** The player's anti-addiction state after today's play so far, without counting a heartbeat. */
    static JSONObject addictionNow(StandInServer s, UserRoutes.GameAccount player) throws Exception {
        long played;
        synchronized (RealNameRoutes.class) {
            PlayTime play = (PlayTime) s.state.get("realname.play." + player.gameId);
            played = play == null || !today().equals(play.day) ? 0 : play.playedMillis;
        }
        return addiction(s, player, played);
    }

    private static String today() {
        Calendar now = new GregorianCalendar();
        return now.get(Calendar.YEAR) + "-" + now.get(Calendar.DAY_OF_YEAR);
    }

    /** Adds the time since the last foreground heartbeat of today; returns today's total. */
    private static synchronized long countPlay(StandInServer s, String gameId, String type) {
        String key = "realname.play." + gameId;
        String today = today();
        long nowMillis = System.currentTimeMillis();
        PlayTime play = (PlayTime) s.state.get(key);
        if (play == null || !today.equals(play.day)) {
            play = new PlayTime();
            play.day = today;
            s.state.put(key, play);
        } else if (play.lastBeat > 0) {
            play.playedMillis += nowMillis - play.lastBeat;
        }
        // to the background: the game is not played until the next heartbeat
        play.lastBeat = "2".equals(type) ? 0 : nowMillis;
        return play.playedMillis;
    }

    /**
     * GET /game/gift-pack/activity/config?app_id&type: the gifts for verifying (type 1), with
     * icons from this server's image host.
     */
    private static StandInServer.Response gifts(StandInServer.Request req) throws Exception {
        String appId = req.param("app_id");
        if (appId == null || appId.isEmpty()) {
            return answer(400, "app_id is empty");
        }
        JSONObject body = new JSONObject().put("result", 1);
        if ("1".equals(req.param("type"))) {
            String base = "http://" + req.header("Host") + "/static/image/";
            JSONArray gifts = new JSONArray();
            String[] names = {"金币", "体力", "宝箱"};
            for (int i = 0; i < names.length; i++) {
                String id = appId + "-gift-" + (i + 1);
                gifts.put(new JSONObject().put("id", id).put("name", names[i]).put("icon", base + id + ".png"));
            }
            body.put("cert_activity_config", gifts);
        }
        return StandInServer.Response.json(body.toString());
    }
}
