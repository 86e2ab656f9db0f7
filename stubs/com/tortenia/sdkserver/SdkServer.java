/*
 * Stand-in for the SDK's own server (not rebuilt): a small HTTPS server on 127.0.0.1 that answers
 * the two calls SDKManager makes at Constant.SERVER_DOMAIN. Its key and certificate, for the name
 * sdk.example, are made by the build. Starting it points the JVM's HTTPS proxy setting at a tunnel
 * that leads each CONNECT to it, and has HTTPS connections trust its certificate, so requests for
 * that domain reach it whatever its host name.
 */
package com.tortenia.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tortenia.quicksdk.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
    private final HttpsServer server;
    private final ServerSocket tunnel;

    public SdkServer() throws IOException, GeneralSecurityException {
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(SdkServer.class.getResourceAsStream("/sdk-server.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(Constant.LOGIN_URL, this);
        server.createContext(Constant.ORDER_URL, this);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                openTunnels();
            }
        });
        accept.setDaemon(true);
        accept.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Answers each CONNECT, whatever host it names, with a tunnel to the server. */
    private void openTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                String end = "\r\n\r\n";
                for (int matched = 0, c; matched < end.length() && (c = in.read()) != -1; ) {
                    matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                pipe(client, target);
                pipe(target, client);
            }
        } catch (IOException e) {
            // The tunnel was closed by stop().
        }
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(from.getInputStream(), to.getOutputStream());
                } catch (IOException e) {
                    // One side closed.
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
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
        copy(in, body);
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

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
