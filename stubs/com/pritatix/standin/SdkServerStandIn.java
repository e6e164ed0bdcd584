/*
 * Stand-in for the SDK's servers (translation service, ad-report endpoint and static config
 * host), which are not part of this build. A small JDK HttpServer on 127.0.0.1 for tests and the
 * run example.
 */
package com.pritatix.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HmacSignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers POST /sdk/translate/text (echoes the content as its translation), POST
 * /api/monetize_data/ironsource_v2 (checks the HMAC sign) and GET of any other path from
 * staticRoot. start() may be called again after stop().
 */
public class SdkServerStandIn {

    public static final String PATH_TRANSLATE = "/sdk/translate/text";
    public static final String PATH_AD_REPORT = "/api/monetize_data/ironsource_v2";

    private final int mPort;
    private final String mAdSecretKey;
    private final File mStaticRoot;

    private HttpServer mServer;
    private ExecutorService mExecutor;

    public SdkServerStandIn(int port, String adSecretKey, File staticRoot) {
        this.mPort = port;
        this.mAdSecretKey = adSecretKey;
        this.mStaticRoot = staticRoot;
    }

    /**
     * Binds 127.0.0.1:port and starts serving; the JDK server socket uses SO_REUSEADDR, so a
     * restart on the same port works.
     */
    public synchronized void start() throws IOException {
        if (mServer != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        server.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        server.setExecutor(mExecutor);
        server.start();
        mServer = server;
    }

    /**
     * Stops at once and frees the port.
     */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equalsIgnoreCase(method) && PATH_TRANSLATE.equals(path)) {
                sendJson(exchange, 200, translate(readBody(exchange)));
            } else if ("POST".equalsIgnoreCase(method) && PATH_AD_REPORT.equals(path)) {
                sendJson(exchange, 200, adReport(readBody(exchange)));
            } else if ("GET".equalsIgnoreCase(method)) {
                sendStatic(exchange, path);
            } else {
                sendJson(exchange, 405, status(405, "method not allowed"));
            }
        } catch (Exception e) {
            sendJson(exchange, 500, status(500, "server error"));
        } finally {
            exchange.close();
        }
    }

    /**
     * The body is AesUtil text of {content, targetLanguage, sid, game, channelId, os, ...}; the
     * content comes back as its own translation.
     */
    private JsonObject translate(String body) {
        JsonObject request = parseObject(AesUtil.decrypt(body.trim()));
        if (request == null) {
            return status(1, "bad request");
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", text(request, "content"));
        data.addProperty("translation", text(request, "content"));
        data.addProperty("targetLanguage", text(request, "targetLanguage"));
        JsonObject answer = status(0, "success");
        answer.add("data", data);
        return answer;
    }

    /**
     * Recomputes the sign the way FlyingADLogHelper builds it and compares it with the body's.
     */
    private JsonObject adReport(String body) throws Exception {
        JsonObject request = parseObject(body);
        if (request == null) {
            return status(1, "bad request");
        }
        String data = "account=" + text(request, "account")
                + "&channel=" + text(request, "channel")
                + "&gameCode=" + text(request, "gameCode")
                + "&sid=" + text(request, "sid");
        String expected = HmacSignUtil.HmacSHA1Encrypt(data, mAdSecretKey).toLowerCase();
        if (expected.equals(text(request, "sign"))) {
            return status(0, "success");
        }
        return status(1001, "sign error");
    }

    private void sendStatic(HttpExchange exchange, String path) throws IOException {
        File file = path == null || path.contains("..") ? null : new File(mStaticRoot, path);
        if (file == null || !file.isFile()) {
            sendJson(exchange, 404, status(404, "not found"));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /**
     * The body parsed as a JSON object, or null when it is null or not an object.
     */
    private static JsonObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The member as text; "" when it is missing or JSON null.
     */
    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static JsonObject status(int status, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        object.addProperty("message", message);
        return object;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
