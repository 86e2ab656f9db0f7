/*
 * Stand-in for the SDK's own server (not rebuilt): a small HTTP server on 127.0.0.1 that answers
 * the two calls SDKManager makes at Constant.SERVER_DOMAIN. Starting it points the JVM's HTTP
 * proxy setting at it, so requests for that domain reach it whatever its host name.
 */
package com.tortenia.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortenia.quicksdk.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {
    public static final int OK = 100;
    public static final int NO_TOKEN = 101;
    public static final int NOT_LOGGED_IN = 102;

    /** The params of each order taken, oldest first. */
    public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    /** The server's user for each channel token it has seen. */
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(Constant.LOGIN_URL, this);
        server.createContext(Constant.ORDER_URL, this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = readForm(exchange.getRequestBody());
        byte[] body;
        try {
            boolean login = exchange.getHttpContext().getPath().equals(Constant.LOGIN_URL);
            body = (login ? login(params) : order(params)).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject login(Map<String, String> params) throws JSONException {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            return new JSONObject().put("stateCode", NO_TOKEN);
        }
        JSONObject user = users.get(token);
        if (user == null) {
            int n = users.size() + 1;
            user = new JSONObject().put("channelUserId", "channel" + n)
                    .put("token", UUID.randomUUID().toString()).put("userId", "user" + n);
            users.put(token, user);
        }
        return new JSONObject().put("stateCode", OK).put("resObj", user);
    }

    private synchronized JSONObject order(Map<String, String> params) throws JSONException {
        String userId = params.get("userId");
        boolean known = false;
        for (JSONObject user : users.values()) {
            known |= user.getString("userId").equals(userId);
        }
        if (!known) {
            return new JSONObject().put("stateCode", NOT_LOGGED_IN);
        }
        orders.add(params);
        return new JSONObject().put("stateCode", OK)
                .put("resObj", new JSONObject().put("wmOrderId", "WM" + orders.size()));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
