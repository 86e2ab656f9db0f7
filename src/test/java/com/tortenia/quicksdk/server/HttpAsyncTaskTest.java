/*
 * Runs HttpAsyncTask against a local HTTP server whose /echo path answers with the request body.
 * The result therefore shows the exact form body the task posted. The callback's two arguments are
 * joined into answer as "result data".
 */
package com.tortenia.quicksdk.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private HttpServer server;
    private String answer;

    @Before
    public void setUp() throws Exception {
        // AsyncTask background work runs on the calling thread, so execute has finished the
        // request before post idles the main looper for the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 takes any free port, and post reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = new byte[1024];
            int n = exchange.getRequestBody().read(body);
            // The content length is the count just read, so the response repeats exactly the bytes
            // that arrived.
            exchange.sendResponseHeaders(200, n);
            exchange.getResponseBody().write(body, 0, n);
            exchange.close();
        });
        server.start();
    }

    private void post(String path, Map<String, String> params) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpAsyncTask task = new HttpAsyncTask(Robolectric.setupActivity(Activity.class), url, params,
                (result, data) -> answer = result + " " + data);
        task.setMessage("...");
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsFormEncodedParamsLeavingOutNulls() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("subject", "钻石 x&y");
        params.put("userId", null);
        params.put("money", "6.0");
        post("/echo", params);
        // The null userId is left out. The other values keep their LinkedHashMap order and are
        // UTF-8 percent-encoded, with a space as + and & as %26.
        assertEquals("true subject=%E9%92%BB%E7%9F%B3+x%26y&money=6.0", answer);
    }

    @Test
    public void otherStatusOrNoConnectionFails() {
        // No context matches /missing, so HttpServer answers 404, which the task reports as false
        // with null data.
        post("/missing", new LinkedHashMap<>());
        assertEquals("false null", answer);
        // Once stopped, the server refuses the connection, the second failing case. answer is
        // cleared so that the next assertion sees only the new callback.
        server.stop(0);
        answer = null;
        post("/echo", new LinkedHashMap<>());
        assertEquals("false null", answer);
    }
}
