/*
 * Stand-in for the game's backend, which is not rebuilt here: a small HTTP server on 127.0.0.1 that
 * answers the app's sign-in and charge requests from the query it sends. Used by the start and the
 * tests; not part of the app.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameBackend {
    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();

    public GameBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/yysdk/login", this::login);
        route("/yysdk/charge", this::charge);
        server.start();
    }

    /** The address to set as Constants.BASE_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Where the game pages live; the address to set as Constants.defaultUrl. */
    public String slaveUrl() {
        return url() + "/slave/";
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        String uid = q.get("uid");
        if (uid == null || q.get("sid") == null) {
            return new JSONObject().put("code", 0).put("msg", "uid and sid are required");
        }
        String playerId = "cm" + md5(q.get("channel") + ":" + uid).substring(0, 12);
        long loginTime = System.currentTimeMillis() / 1000;
        String sign = md5(playerId + loginTime + uid + q.get("sid"));
        return new JSONObject().put("code", 1).put("msg", slaveUrl() + "index.html?cmgePlayerId=" + playerId
                + "&loginTime=" + loginTime + "&userId=" + uid + "&myChannelUID=" + q.get("channelUID") + "&sign=" + sign);
    }

    /** A value the app did not send is left out of the reply. */
    private JSONObject charge(Map<String, String> q) throws JSONException {
        try {
            return new JSONObject().put("code", 1)
                    .put("price", q.containsKey("itemVal") ? Integer.parseInt(q.get("itemVal")) : null)
                    .put("productName", q.get("itemName"))
                    .put("productId", q.get("itemId"))
                    .put("productDesc", q.get("itemDesc"))
                    .put("serverName", q.get("serverName"))
                    .put("serverId", q.get("serverId"))
                    .put("uid", q.get("cmgePlayerId"))
                    .put("roleId", q.get("playerId"))
                    .put("roleName", q.get("playerName"))
                    .put("roleLevel", q.containsKey("roleLevel") ? Integer.parseInt(q.get("roleLevel")) : null)
                    .put("privateField", "order-" + orders.incrementAndGet() + "-" + q.get("serverId") + "-" + q.get("playerId"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("code", 0).put("msg", "itemVal and roleLevel are numbers: " + e.getMessage());
        }
    }

    private interface Answer {
        JSONObject of(Map<String, String> query) throws JSONException;
    }

    private void route(String path, Answer answer) {
        server.createContext(path, exchange -> {
            byte[] body;
            try {
                body = answer.of(query(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
