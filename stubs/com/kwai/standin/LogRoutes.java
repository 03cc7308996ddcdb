/*
 * Stand-in for the log services the SDK sends to: the client log collector (Kanas batches), the
 * file upload (the SDK's zipped log files, as multipart) and the log registry that records an
 * uploaded log file. What they receive is kept in the server's state for tests to read.
 *
 * The operator asks for a game user's logs with askForLogs(server, gameId): from then on the
 * play-time heartbeat's answer for that user (RealNameRoutes) carries the upload_log action, until
 * a log file uploaded by that user is registered here.
 */
package com.kwai.standin;

import com.kuaishou.protobuf.log.nano.ClientLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogRoutes {

    /** Path of the client log collector (a ClientLog.BatchReportEvent in the body). */
    public static final String KANAS_PATH = "/rest/kanas/log/collect";
    /** State key: List of ClientLog.ReportEvent received, in order. */
    public static final String KANAS_EVENTS = "log.kanas.events";
    /** State key: List of UploadedFile received by the file upload. */
    public static final String UPLOADS = "log.uploads";
    /** State key: List of String, the uploaded paths registered as log files. */
    public static final String SAVED_LOGS = "log.saved";
    /** State key prefix: the operator's ask for a game user's logs, by game id. */
    static final String ASKED = "log.asked.";

    /** One file received by the upload path. */
    public static final class UploadedFile {
        public String fieldName;
        public String fileName;
        public String contentType;
        public byte[] content;
        public String gameId;
        public String gameToken;
        public String appId;
        public String uri;
    }

    public static void register(final StandInServer s) {
        s.state.put(KANAS_EVENTS, Collections.synchronizedList(new ArrayList<ClientLog.ReportEvent>()));
        s.state.put(UPLOADS, Collections.synchronizedList(new ArrayList<UploadedFile>()));
        s.state.put(SAVED_LOGS, Collections.synchronizedList(new ArrayList<String>()));
        final AtomicInteger uploadIds = new AtomicInteger();

        s.route(KANAS_PATH, req -> {
            ClientLog.BatchReportEvent batch;
            try {
                batch = ClientLog.BatchReportEvent.parseFrom(req.body);
            } catch (Exception e) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"not a log batch\"}");
            }
            List<ClientLog.ReportEvent> events = kanasEvents(s);
            Collections.addAll(events, batch.event);
            return StandInServer.Response.json("{\"result\":1,\"received\":" + batch.event.length
                    + ",\"nextRequestPeriodInMs\":120000}");
        });

        s.route("/game/upload", req -> {
            String type = req.header("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data")) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"multipart expected\"}");
            }
            String gameId = req.header("game_id");
            String token = req.header("game_token");
            if (gameId == null || gameId.isEmpty() || token == null || token.isEmpty()) {
                return StandInServer.Response.json("{\"result\":109,\"error_msg\":\"not logged in\"}");
            }
            List<UploadedFile> parts = parseMultipart(type, req.body);
            UploadedFile file = null;
            for (UploadedFile part : parts) {
                if ("file".equals(part.fieldName) && part.fileName != null) {
                    file = part;
                }
            }
            if (file == null) {
                return StandInServer.Response.json("{\"result\":0,\"error_msg\":\"no file part\"}");
            }
            String name = file.fileName.replace("/", "");
            file.gameId = gameId;
            file.gameToken = token;
            file.appId = req.param("app_id");
            file.uri = "/files/" + uploadIds.incrementAndGet() + "/" + name;
            uploads(s).add(file);
            String host = req.header("Host");
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("cdnDomain", "http://" + (host == null ? "127.0.0.1" : host));
            answer.addProperty("uri", file.uri);
            answer.addProperty("size", file.content.length);
            return StandInServer.Response.json(answer.toString());
        });

        s.route("/game/log", req -> {
            String path;
            try {
                JsonElement value = JsonParser.parseString(req.bodyText()).getAsJsonObject().get("log_file_path");
                path = value == null || value.isJsonNull() ? "" : value.getAsString();
            } catch (Exception e) {
                return StandInServer.Response.status(400, "{\"result\":0,\"error_msg\":\"json expected\"}");
            }
            UploadedFile known = null;
            for (UploadedFile file : new ArrayList<>(uploads(s))) {
                known = file.uri.equals(path) ? file : known;
            }
            if (known == null) {
                return StandInServer.Response.json("{\"result\":0,\"error_msg\":\"no such uploaded file\"}");
            }
            savedLogs(s).add(path);
            s.state.remove(ASKED + known.gameId);
            return StandInServer.Response.json("{\"result\":1}");
        });
    }

    /** The operator asks for the game user's logs (see the top of this file). */
    public static void askForLogs(StandInServer s, String gameId) {
        s.state.put(ASKED + gameId, Boolean.TRUE);
    }

    @SuppressWarnings("unchecked")
    public static List<ClientLog.ReportEvent> kanasEvents(StandInServer s) {
        return (List<ClientLog.ReportEvent>) s.state.get(KANAS_EVENTS);
    }

    @SuppressWarnings("unchecked")
    public static List<UploadedFile> uploads(StandInServer s) {
        return (List<UploadedFile>) s.state.get(UPLOADS);
    }

    @SuppressWarnings("unchecked")
    public static List<String> savedLogs(StandInServer s) {
        return (List<String>) s.state.get(SAVED_LOGS);
    }

    /** Splits a multipart/form-data body into its parts (name, file name, type, content). */
    static List<UploadedFile> parseMultipart(String contentType, byte[] body) {
        List<UploadedFile> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + "boundary=".length()).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            UploadedFile part = new UploadedFile();
            String disposition = headers.get("content-disposition");
            part.fieldName = attribute(disposition, "name");
            part.fileName = attribute(disposition, "filename");
            part.contentType = headers.get("content-type");
            part.content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, part.content, 0, part.content.length);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
