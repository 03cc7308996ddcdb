/*
 * Stand-in for the SDK's servers (the game's server, and its sign-in, billing, config and log
 * services), which can't be had here. A plain local HTTP server on this machine: each part of the
 * SDK registers the paths its requests call in its own *Routes class, and every answer is
 * computed from the request. Start it with
 *   java -cp target/classes com.kwai.standin.StandInServer [port]
 * and point the app at it with the system property allin.server=http://127.0.0.1:<port>.
 */
package com.kwai.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The route sets, each a class with a static register(StandInServer); absent ones are skipped. */
    private static final String[] ROUTE_SETS = {
            "com.kwai.standin.CoreRoutes",
            "com.kwai.standin.ClientRoutes",
            "com.kwai.standin.UserRoutes",
            "com.kwai.standin.PayRoutes",
            "com.kwai.standin.RealNameRoutes",
            "com.kwai.standin.LogRoutes",
            "com.kwai.standin.DeviceRoutes",
            "com.kwai.standin.OtherRoutes",
            "com.kwai.standin.AdRoutes",
    };

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String path;
        public Map<String, String> headers = new LinkedHashMap<>();
        /** Query and urlencoded form parameters together. */
        public Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        public int code = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];

        public static Response json(String json) {
            Response r = new Response();
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response html(String html) {
            Response r = json(html);
            r.contentType = "text/html; charset=utf-8";
            return r;
        }

        public static Response file(String contentType, byte[] body) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        public static Response status(int code, String json) {
            Response r = json(json);
            r.code = code;
            return r;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Shared state of the routes: users, tokens, orders, ... by key. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    public StandInServer() {
        for (String name : ROUTE_SETS) {
            try {
                Class.forName(name).getMethod("register", StandInServer.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
                // that part of the SDK is not in the build
            } catch (Exception e) {
                throw new IllegalStateException("route set " + name, e);
            }
        }
    }

    /** Registers a route for a path; a path ending in '*' matches every path with that prefix. */
    public StandInServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route != null) {
            return route;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(request.bodyText(), request.params);
        }
        received.add(request);
        Response response;
        Route route = find(request.path);
        try {
            response = route == null
                    ? Response.status(404, "{\"result\":404,\"error_msg\":\"no such path\"}")
                    : route.handle(request);
        } catch (Exception e) {
            response = Response.status(500, "{\"result\":500,\"error_msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static void parseParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server at " + s.url());
    }
}
