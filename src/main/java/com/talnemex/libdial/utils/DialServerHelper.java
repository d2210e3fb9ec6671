/*
 * Sends control commands to a DIAL server's application URL as form-encoded HTTP POSTs through
 * OkHttp. play, stop, beacon and remocon each build a map with a COMMAND field plus
 * command-specific fields. Each then resolves the URL with dialServer.getAppUrl(ns) and hands the
 * map to sendPost. sendPost fires the request asynchronously and only logs the outcome. sendGet
 * stands apart: it performs a blocking GET and returns the response to its caller.
 */
package com.talnemex.libdial.utils;

import com.talnemex.libdial.data.DialServer;
import com.talnemex.utils.LogTv;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DialServerHelper {
    private static final String TAG = "DialHttpRequestHelper";

    // Your dial server should handle this command.
    private static final String EXTRA_COMMAND_PLAY = "PLAY";
    private static final String EXTRA_COMMAND_STOP = "STOP";
    /**
     * BEACON and REMOCON are public so callers can refer to these command names.
     */
    public static final String EXTRA_COMMAND_BEACON = "BEACON";
    public static final String EXTRA_COMMAND_REMOCON = "REMOCON";

    // Your dial server should handle these keys.
    private static final String EXTRA_VOD = "VOD";
    private static final String EXTRA_LIVE = "LIVE";
    private static final String EXTRA_USER = "USER";
    private static final String EXTRA_POSITION = "POSITION";
    private static final String EXTRA_COMMAND = "COMMAND";

    // Helper to send http post request with error handling and log.
    public static void sendPost(String url, Map<String, String> params) {
        // A new OkHttpClient is built for each call, so requests share no connection pool or
        // cache.
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // Every map entry becomes one form field; the fields are added outside the try, so any
        // exception the builder raises reaches the caller instead of being logged.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBodyBuilder.add(entry.getKey(), entry.getValue());
        }
        RequestBody body = formBodyBuilder.build();

        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
            // HTTP URL; the catch below logs it instead of propagating it.
            Request request = new Request.Builder().url(url).post(body).build();
            // enqueue returns at once and the callback runs later on an OkHttp dispatcher thread,
            // so sendPost never reports success or failure to its caller.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Summary log
                    LogTv.e(TAG, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Summary log
                    LogTv.d(TAG, response);
                    // The body is never read, so closing the response is what releases its
                    // connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            LogTv.e(TAG, "Failed to post", e);
        }
    }


    // Helper to send http get requset with error handling and log.
    public static Response sendGet(String url) {
        OkHttpClient client = new OkHttpClient();

        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            // execute blocks the calling thread until the response headers arrive, so sendGet
            // belongs on a background thread.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // An I/O failure leaves response null, which the check below turns into a null return.
            e.printStackTrace();
        }

        // A non-2xx status is logged, closed and mapped to null; on success the open response is
        // returned and the caller owns closing it.
        if (response == null || !response.isSuccessful()) {
            LogTv.e(TAG, "Failed to get ", response != null ? response.code() + " " + response.body() : null);
            if (response != null) {
                response.close();
            }
            return null;
        }

        return response;
    }

    // Send "play" command to dial server.
    public static void play(DialServer dialServer, String ns, String uid, String target, boolean isVod) {
        Map<String, String> params = new HashMap<>();
        // Example: with isVod true the fields are VOD=target, USER=uid, COMMAND=PLAY; with false,
        // LIVE=target replaces VOD.
        params.put(isVod ? EXTRA_VOD : EXTRA_LIVE, target);
        params.put(EXTRA_USER, uid);
        params.put(EXTRA_COMMAND, EXTRA_COMMAND_PLAY);
        sendPost(dialServer.getAppUrl(ns), params);
    }

    // Send "stop" command to dial server.
    public static void stop(DialServer dialServer, String ns) {
        Map<String, String> params = new HashMap<>();
        params.put(EXTRA_COMMAND, EXTRA_COMMAND_STOP);
        sendPost(dialServer.getAppUrl(ns), params);
    }

    // Send "beacon" command to dial server.
    public static void beacon(DialServer dialServer, String ns, String position) {
        Map<String, String> params = new HashMap<>();
        // The position string is passed through unchanged as the POSITION field.
        params.put(EXTRA_POSITION, position);
        params.put(EXTRA_COMMAND, EXTRA_COMMAND_BEACON);
        sendPost(dialServer.getAppUrl(ns), params);
    }

    // Send "remocon" command to dial server.
    public static void remocon(DialServer dialServer, String ns) {
        Map<String, String> params = new HashMap<>();
        params.put(EXTRA_COMMAND, EXTRA_COMMAND_REMOCON);
        sendPost(dialServer.getAppUrl(ns), params);
    }
}
