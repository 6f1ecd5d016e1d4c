// Stand-in for the report server the report SDK (app.ads2 / analytics / store) uploads to, which cannot be reached
// from here: a small HTTP server on the loopback interface, on a port chosen when it starts. Like the real server it
// checks each upload's app id and sign (md5 of the sorted top-level fields, as the SDK's RequestPayload builds it,
// followed by the app key), keeps the accepted items (an item sent twice is kept once) and answers as the SDK's
// Uploader reads it: 200 accepted, 400 malformed, 401 wrong app id or sign, 503 while told to fail.
package reportserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

public class ReportServer {
    private final int appId;
    private final String appKey;
    private final List<JsonObject> items = new ArrayList<>();
    private final Set<String> seen = new HashSet<>();
    private HttpServer server;
    private int accepted;
    private int failNext;

    public ReportServer(int appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Starts listening on a free loopback port; returns the upload URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report", this::handle);
        server.start();
        return url();
    }

    public synchronized String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/report";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
    }

    /** Answers the next count uploads with 503 (a server error the SDK retries). */
    public synchronized void failNext(int count) {
        failNext = count;
    }

    public synchronized List<JsonObject> items() {
        return new ArrayList<>(items);
    }

    /** Uploads accepted so far. */
    public synchronized int accepted() {
        return accepted;
    }

    /** Waits up to timeoutMs for an accepted item that matches; null when none arrives. */
    public synchronized JsonObject awaitItem(Predicate<JsonObject> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JsonObject item : items) if (match.test(item)) return item;
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = "POST".equals(exchange.getRequestMethod()) ? accept(new String(body, StandardCharsets.UTF_8)) : 405;
        byte[] reply = ("{\"code\":" + (code == 200 ? 0 : code) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized int accept(String body) {
        if (failNext > 0) {
            failNext--;
            return 503;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return 400;
        }
        // The sign covers every top-level field except the sign itself and the items array, in key order.
        JsonArray list = null;
        StringBuilder canon = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : new TreeMap<>(request.asMap()).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (e.getValue().isJsonArray()) {
                list = e.getValue().getAsJsonArray();
                continue;
            }
            append(canon, e.getKey(), e.getValue(), 1);
        }
        JsonElement sign = request.get("sign");
        JsonElement id = request.get("app_id");
        if (list == null || sign == null || id == null) return 400;
        if (id.getAsInt() != appId || !md5(canon + appKey).equalsIgnoreCase(sign.getAsString())) return 401;
        for (JsonElement item : list) {
            if (item.isJsonObject() && seen.add(item.toString())) items.add(item.getAsJsonObject());
        }
        accepted++;
        notifyAll();
        return 200;
    }

    private static void append(StringBuilder b, String key, JsonElement e, int depth) {
        if (key != null) b.append(key).append('=');
        if (e == null || e.isJsonNull()) {
            b.append("null");
        } else if (e.isJsonPrimitive()) {
            b.append(e.getAsString());
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            Collection<String> keys = depth > 0 ? o.keySet() : new TreeSet<>(o.keySet());
            if (depth > 0) b.append('{');
            for (String k : keys) append(b, k, o.get(k), depth + 1);
            if (depth > 0) b.append('}');
        } else {
            b.append('[');
            int i = 0;
            for (JsonElement el : e.getAsJsonArray()) {
                if (i++ > 0) b.append(',');
                append(b, null, el, depth + 1);
            }
            b.append(']');
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
