/*
 * Posts form-encoded params to a URL in the background while a progress dialog with the given
 * message shows, then hands the answer to the listener: true with the body for an HTTP 200
 * answer, false with null for any other status or a failed connection.
 */
package com.tortenia.quicksdk.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 异步请求 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * The same charset encodes the form pairs, the request body and the decoded answer.
     */
    private static final String UTF8 = "UTF-8";

    private final Context mContext;
    private final String mUrl;
    private final Map<String, String> mParams;
    private final HttpAsyncTaskListener mListener;
    /**
     * Read by onPreExecute, so setMessage must be called before execute for the dialog to show it.
     */
    private String mMessage;
    private ProgressDialog mDialog;

    public HttpAsyncTask(Context context, String url, Map<String, String> params,
            HttpAsyncTaskListener listener) {
        mContext = context;
        mUrl = url;
        mParams = params;
        mListener = listener;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up for the whole request.
        mDialog = ProgressDialog.show(mContext, null, mMessage);
    }

    @Override
    protected String doInBackground(Void... unused) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are written in the map's iteration order.
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // A null value, such as the userId before login, is left out.
                if (param.getValue() == null) {
                    continue;
                }
                // An '&' goes only between pairs: {a=1, b=x y} becomes "a=1&b=x+y", since
                // URLEncoder turns a space into '+'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), UTF8)).append('=')
                        .append(URLEncoder.encode(param.getValue(), UTF8));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Turning output on makes HttpURLConnection send a POST rather than a GET.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(UTF8));
            out.close();
            // Only 200 counts as success; any other status, 201 or 204 included, returns null and
            // reaches the listener as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered, then decoded as UTF-8.
            return answer.toString(UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mDialog.dismiss();
        // Success is taken only from a non-null result, so a 200 answer with an empty body still
        // reports true with "".
        mListener.onHttpFinish(result != null, result);
    }
}
