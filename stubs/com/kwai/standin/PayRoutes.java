/*
 * Stand-in for the billing service's pay paths: placing an order, the pay gateway's config and
 * prepay, the H5 cashier page, the order query, the withdrawal pages and the pay center's address
 * check. Orders are real records made from each request (kept in the server's state under
 * "pay.orders"), but nothing is ever paid here: every order stays unpaid. Only a test may set
 * orders paid, by putting Boolean.TRUE into the server's state under PAID (all orders) or
 * PAID + "." + the order number.
 */
package com.kwai.standin;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    /** Key of the test-only paid flag in StandInServer.state. */
    public static final String PAID = "pay.paid";
    /** Orders by order number (out_trade_no), each the map of its fields. */
    public static final String ORDERS = "pay.orders";

    /** Order status as the query answers it: 1 created (unpaid), 3 paid. */
    static final int STATUS_UNPAID = 1;
    static final int STATUS_PAID = 3;

    /** Fields an order needs (the SDK's own list of required order fields). */
    private static final String[] REQUIRED = {"app_id", "channel_id", "game_id", "role_id", "role_name",
            "role_level", "server_id", "server_name", "product_id", "product_name", "product_desc", "money",
            "currency_type", "notify_url", "user_ip", "extension"};

    private static final AtomicLong SEQ = new AtomicLong(1);

    public static void register(final StandInServer s) {
        s.route("/api/order", req -> placeOrder(s, req));
        s.route("/api/order/query", req -> queryOrder(s, req));
        s.route("/api/pay/trade/config", req -> gatewayConfig(req));
        s.route("/api/pay/trade/prepay/*", req -> prepay(s, req));
        s.route("/api/pay/cashier", req -> cashier(s, req));
        s.route("/api/pay/cashier/return", req -> StandInServer.Response.html(
                "<html><body><p>Back to the game.</p></body></html>"));
        s.route("/api/cash/withdraw", req -> cashPage(req, false));
        s.route("/api/cash/list", req -> cashPage(req, true));
        s.route("/rest/w/game/center/pay/ip", PayRoutes::userIp);
    }

    /**
     * GET /rest/w/game/center/pay/ip: the player's address as the pay center sees it, a JSON
     * string. This server listens on the loopback address only, so the player is on the address
     * the request came to (X-Forwarded-For when a proxy names one).
     */
    private static StandInServer.Response userIp(StandInServer.Request req) {
        String forwarded = req.header("X-Forwarded-For");
        String ip;
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            ip = forwarded.split(",")[0].trim();
        } else {
            String host = req.header("Host") == null ? "127.0.0.1" : req.header("Host");
            ip = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        }
        return StandInServer.Response.json("\"" + ip + "\"");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> orders(StandInServer s) {
        Object orders = s.state.get(ORDERS);
        if (orders == null) {
            s.state.putIfAbsent(ORDERS, new ConcurrentHashMap<String, Map<String, String>>());
            orders = s.state.get(ORDERS);
        }
        return (Map<String, Map<String, String>>) orders;
    }

    /** Paid only when a test set the flag, for all orders or for this one. */
    static boolean isPaid(StandInServer s, String tradeNo) {
        return Boolean.TRUE.equals(s.state.get(PAID)) || Boolean.TRUE.equals(s.state.get(PAID + "." + tradeNo));
    }

    private static StandInServer.Response fail(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("code", code).put("message", message).toString());
    }

    /**
     * POST /api/order: checks the order fields and records the order; the answer's data is the
     * signed order the pay plugin pays (biz_content, merchant_id, timestamp, sign, version, format).
     */
    private static StandInServer.Response placeOrder(StandInServer s, StandInServer.Request req) throws Exception {
        List<String> missing = new ArrayList<>();
        for (String key : REQUIRED) {
            String value = req.param(key);
            if (value == null || value.isEmpty()) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            return fail(3004, "params lose:" + String.join(" ", missing));
        }
        long money;
        try {
            money = Long.parseLong(req.param("money"));
        } catch (NumberFormatException e) {
            return fail(3004, "money is not a number:" + req.param("money"));
        }
        if (money <= 0) {
            return fail(3004, "money must be positive:" + money);
        }
        String tradeNo = "AT" + System.currentTimeMillis() + SEQ.getAndIncrement();
        String merchantId = "M" + req.param("app_id");
        Map<String, String> order = new LinkedHashMap<>(req.params);
        order.put("out_trade_no", tradeNo);
        order.put("merchant_id", merchantId);
        order.put("status", String.valueOf(STATUS_UNPAID));
        orders(s).put(tradeNo, order);

        JSONObject biz = new JSONObject()
                .put("out_trade_no", tradeNo)
                .put("total_amount", money)
                .put("currency_type", req.param("currency_type"))
                .put("subject", req.param("product_name"))
                .put("body", req.param("product_desc"))
                .put("notify_url", req.param("notify_url"));
        if (req.param("third_party_trade_no") != null) {
            biz.put("third_party_trade_no", req.param("third_party_trade_no"));
        }
        String bizContent = biz.toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject signed = new JSONObject()
                .put("biz_content", bizContent)
                .put("merchant_id", merchantId)
                .put("timestamp", timestamp)
                .put("version", "1.0")
                .put("format", "JSON")
                .put("sign", sign(merchantId + timestamp + bizContent));
        return StandInServer.Response.json(new JSONObject()
                .put("code", 1)
                .put("message", "ok")
                .put("data", signed.toString())
                .toString());
    }

    /**
     * POST /api/order/query: the order's status (1 unpaid, 3 paid) as the data text.
     */
    private static StandInServer.Response queryOrder(StandInServer s, StandInServer.Request req) throws Exception {
        String tradeNo = firstOf(req, "allin_trade_no", "out_trade_no", "trade_no");
        if (tradeNo == null || tradeNo.isEmpty()) {
            return fail(3004, "params lose:allin_trade_no");
        }
        Map<String, String> order = orders(s).get(tradeNo);
        if (order == null) {
            return fail(3002, "no such order:" + tradeNo);
        }
        int status = isPaid(s, tradeNo) ? STATUS_PAID : STATUS_UNPAID;
        order.put("status", String.valueOf(status));
        JSONObject data = new JSONObject()
                .put("allin_trade_no", tradeNo)
                .put("status", status)
                .put("money", order.get("money"))
                .put("product_id", order.get("product_id"));
        return StandInServer.Response.json(new JSONObject()
                .put("code", 1)
                .put("message", "ok")
                .put("data", data.toString())
                .toString());
    }

    /**
     * POST /api/pay/trade/config: the providers the merchant offers, each with its pay type. The
     * wechat H5 cashier (a page of this server) is always offered; alipay only to a player who has
     * the Alipay app (is_install_alipay), since its cashier is Alipay's own page.
     */
    private static StandInServer.Response gatewayConfig(StandInServer.Request req) throws Exception {
        String merchantId = req.param("merchant_id");
        if (merchantId == null || merchantId.isEmpty()) {
            return StandInServer.Response.json(new JSONObject().put("code", "FAIL")
                    .put("msg", "merchant_id is empty").toString());
        }
        JSONObject providers = new JSONObject().put("wechat", "H5");
        if ("true".equals(req.param("is_install_alipay"))) {
            providers.put("alipay", "H5");
        }
        return StandInServer.Response.json(new JSONObject()
                .put("code", "SUCCESS")
                .put("msg", "")
                .put("merchant_id", merchantId)
                .put("provider_config", providers.toString())
                .toString());
    }

    /**
     * POST /api/pay/trade/prepay/{provider}/{type}: opens a gateway trade for the order in
     * biz_content. For wechat the provider config holds the H5 cashier page (mweb_url) of this
     * server; for other providers it is the form the cashier takes.
     */
    private static StandInServer.Response prepay(StandInServer s, StandInServer.Request req) throws Exception {
        String[] parts = req.path.substring("/api/pay/trade/prepay/".length()).split("/");
        String provider = parts.length > 0 ? parts[0] : "";
        String bizContent = req.param("biz_content");
        String merchantId = req.param("merchant_id");
        if (provider.isEmpty() || bizContent == null || merchantId == null || merchantId.isEmpty()) {
            return StandInServer.Response.json(new JSONObject().put("code", "FAIL")
                    .put("msg", "provider, merchant_id and biz_content are needed").toString());
        }
        String tradeNo = new JSONObject(bizContent).optString("out_trade_no");
        Map<String, String> order = orders(s).get(tradeNo);
        if (order == null) {
            return StandInServer.Response.json(new JSONObject().put("code", "ORDER_NOT_FOUND")
                    .put("msg", "no such order:" + tradeNo).toString());
        }
        String gatewayTradeNo = "G" + tradeNo;
        order.put("gateway_trade_no", gatewayTradeNo);
        order.put("provider", provider);
        String base = "http://" + req.header("Host");
        String referer = base + "/api/pay/cashier/return";
        String cashier = base + "/api/pay/cashier?out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")
                + "&provider=" + URLEncoder.encode(provider, "UTF-8");
        String providerConfig = "wechat".equals(provider)
                ? new JSONObject().put("mweb_url", cashier).toString()
                : "biz_content=" + URLEncoder.encode(bizContent, "UTF-8") + "&merchant_id="
                + URLEncoder.encode(merchantId, "UTF-8") + "&return_url=" + URLEncoder.encode(referer, "UTF-8");
        return StandInServer.Response.json(new JSONObject()
                .put("code", "SUCCESS")
                .put("msg", "")
                .put("out_trade_no", tradeNo)
                .put("gateway_trade_no", gatewayTradeNo)
                .put("referer", referer)
                .put("provider_config", providerConfig)
                .toString());
    }

    /** GET /api/pay/cashier: a plain page naming the order; it takes no payment. */
    private static StandInServer.Response cashier(StandInServer s, StandInServer.Request req) {
        String tradeNo = req.param("out_trade_no");
        Map<String, String> order = tradeNo == null ? null : orders(s).get(tradeNo);
        if (order == null) {
            return StandInServer.Response.status(404, "<html><body><p>No such order.</p></body></html>");
        }
        return StandInServer.Response.html("<html><body><h1>Cashier</h1><p>Order " + escape(tradeNo)
                + ": " + escape(order.get("product_name")) + ", " + escape(order.get("money")) + " "
                + escape(order.get("currency_type")) + "</p><p>Payment is not taken here.</p>"
                + "<a href=\"/api/pay/cashier/return\">Back</a></body></html>");
    }

    /** GET /api/cash/withdraw and /api/cash/list: plain pages for the cash key. */
    private static StandInServer.Response cashPage(StandInServer.Request req, boolean list) {
        String key = req.param("group_key");
        if (key == null || key.isEmpty()) {
            return StandInServer.Response.status(400, "<html><body><p>No cash key.</p></body></html>");
        }
        String body = list
                ? "<h1>Withdrawals</h1><p>Cash key " + escape(key) + ": no withdrawals yet.</p>"
                : "<h1>Withdraw</h1><p>Cash key " + escape(key) + ", amount " + escape(req.param("money")) + "</p>";
        return StandInServer.Response.html("<html><body>" + body + "</body></html>");
    }

    private static String firstOf(StandInServer.Request req, String... names) {
        for (String name : names) {
            String value = req.param(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
