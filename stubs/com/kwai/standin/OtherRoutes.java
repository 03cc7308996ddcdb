/*
 * Stand-in for the remaining services the SDK calls: the sensitive-word filter, the web community
 * page, the account page (through the game service's /game/redirect, which signs the player's
 * game login in to the web), the feedback center and the customer service page (plain pages,
 * naming the player of the game login the request carries: params, cookies or headers), and a
 * plain image host for the image loader and the gift icons. The
 * filter flags the words it is given: its default list, or the words a test put into the server's
 * state under SENSITIVE_WORDS (a collection of strings), wherever they occur in the input.
 */
package com.kwai.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

public class OtherRoutes {
    /** Key of the word list in StandInServer.state. */
    public static final String SENSITIVE_WORDS = "sensitive.words";
    /** The filter's own list when none is given. */
    static final List<String> DEFAULT_WORDS = Arrays.asList("外挂", "赌博", "代练");

    public static void register(final StandInServer s) {
        s.route("/game/sensitive/filter/client", req -> filter(s, req));
        s.route("/community", OtherRoutes::community);
        s.route("/game/redirect", req -> redirect(s, req));
        s.route("/feedback/center", req -> playerPage(s, req, "意见反馈"));
        s.route("/feedback/service", req -> playerPage(s, req, "联系客服"));
        s.route("/static/image/*", OtherRoutes::image);
    }

    @SuppressWarnings("unchecked")
    static Collection<String> words(StandInServer s) {
        Object given = s.state.get(SENSITIVE_WORDS);
        return given instanceof Collection ? (Collection<String>) given : DEFAULT_WORDS;
    }

    /**
     * GET /game/sensitive/filter/client?app_id&input[&biz]: every occurrence of a listed word in
     * the input, in order of position, as matchResults.
     */
    private static StandInServer.Response filter(StandInServer s, StandInServer.Request req) throws Exception {
        String appId = req.param("app_id");
        if (appId == null || appId.isEmpty()) {
            return StandInServer.Response.status(400,
                    new JSONObject().put("result", 400).put("error_msg", "app_id is empty").toString());
        }
        String input = req.param("input") == null ? "" : req.param("input");
        List<JSONObject> matches = new ArrayList<>();
        for (String word : words(s)) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            for (int at = input.indexOf(word); at >= 0; at = input.indexOf(word, at + word.length())) {
                matches.add(new JSONObject()
                        .put("matchedText", word)
                        .put("position", at)
                        .put("length", word.length())
                        .put("action", "replace"));
            }
        }
        matches.sort((a, b) -> Integer.compare(a.optInt("position"), b.optInt("position")));
        JSONArray array = new JSONArray();
        for (JSONObject match : matches) {
            array.put(match);
        }
        return StandInServer.Response.json(new JSONObject()
                .put("result", 1)
                .put("biz", req.param("biz") == null ? "" : req.param("biz"))
                .put("matchResults", array)
                .toString());
    }

    /** GET /community?user_id&nick_name&lang: a plain community page for the player. */
    private static StandInServer.Response community(StandInServer.Request req) {
        String user = req.param("user_id");
        if (user == null || user.isEmpty()) {
            return StandInServer.Response.status(401, "<html><body><p>Not logged in.</p></body></html>");
        }
        String lang = req.param("lang") == null ? "zh-CN" : req.param("lang");
        String greeting = lang.startsWith("en") ? "Welcome to the community, " : "欢迎来到社区，";
        return StandInServer.Response.html("<html lang=\"" + escape(lang) + "\"><body><h1>" + greeting
                + escape(req.param("nick_name") == null || req.param("nick_name").isEmpty() ? user : req.param("nick_name"))
                + "</h1></body></html>");
    }

    /**
     * GET /game/redirect?app_id&game_id&game_token&redirect_uri: the page at redirect_uri for the
     * player of the game login; the one page here is the account page (/web/app/user/center), a
     * plain page with the player's name and game id.
     */
    private static StandInServer.Response redirect(StandInServer s, StandInServer.Request req) throws Exception {
        UserRoutes.GameAccount account = ClientRoutes.player(s, req);
        if (account == null || !account.appId.equals(req.param("app_id"))) {
            return StandInServer.Response.status(401, "<html><body><p>Not logged in.</p></body></html>");
        }
        String target = req.param("redirect_uri") == null ? "" : req.param("redirect_uri");
        if (!new java.net.URI(target).getPath().equals("/web/app/user/center")) {
            return StandInServer.Response.status(404, "<html><body><p>No such page.</p></body></html>");
        }
        JSONObject user = UserRoutes.userFields(s, account);
        return StandInServer.Response.html("<html><body><h1>账号中心</h1><p>" + escape(user.getString("user_name"))
                + "</p><p>ID " + escape(account.gameId) + "</p></body></html>");
    }

    /** A plain page with the title, and the player's name and game id when a game login comes along. */
    private static StandInServer.Response playerPage(StandInServer s, StandInServer.Request req, String title) throws Exception {
        UserRoutes.GameAccount account = ClientRoutes.player(s, req);
        String player = account == null ? "" : "<p>" + escape(UserRoutes.userFields(s, account).getString("user_name"))
                + "</p><p>ID " + escape(account.gameId) + "</p>";
        return StandInServer.Response.html("<html><body><h1>" + title + "</h1>" + player + "</body></html>");
    }

    /**
     * GET /static/image/NAME.png[?w=&h=]: a PNG of w x h pixels (default 8 x 8) in a colour
     * taken from the name, so each name has its own image.
     */
    private static StandInServer.Response image(StandInServer.Request req) throws Exception {
        int w = intParam(req, "w", 8);
        int h = intParam(req, "h", 8);
        if (w <= 0 || h <= 0 || w > 2048 || h > 2048) {
            return StandInServer.Response.status(400, "{\"result\":400,\"error_msg\":\"bad size\"}");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(req.path.hashCode() & 0xffffff);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StandInServer.Response response = new StandInServer.Response();
        response.contentType = "image/png";
        response.body = out.toByteArray();
        return response;
    }

    private static int intParam(StandInServer.Request req, String name, int fallback) {
        try {
            return req.param(name) == null ? fallback : Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
