/*
 * Sends one blocking HTTP request, either a GET or a POST with a UTF-8 JSON body, and reports the
 * result through the given HttpCallback. A status outside 200–299 or any exception goes to
 * onFailure. Otherwise the whole response body is read as UTF-8 and goes to onSuccess.
 */
package com.sdk.rewardlib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests: call them off the UI thread. The callback runs on the calling thread.
 */
public class HttpUtil {

    public static void get(String url, HttpCallback callback) {
        request("GET", url, null, callback);
    }

    public static void post(String url, String json, HttpCallback callback) {
        request("POST", url, json, callback);
    }

    private static void request(String method, String url, String body, HttpCallback callback) {
        String result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // GET passes a null body, so no output stream is opened and the method stays GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the class of the status: 204 gives 2 and passes, while
            // 404 gives 4 and reports "HTTP 404".
            if (code / 100 != 2) {
                callback.onFailure("HTTP " + code);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            result = bytes.toString("UTF-8");
        } catch (Exception e) {
            callback.onFailure(e.toString());
            return;
        }
        // onSuccess runs outside the try, so an exception thrown by the callback reaches the
        // caller rather than also firing onFailure.
        callback.onSuccess(result);
    }
}
