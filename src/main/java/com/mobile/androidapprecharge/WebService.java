/*
 * Fetches one server call's response as a UTF-8 string on a background thread and hands the
 * result, or a failure, to a listener on the main thread. execute() starts a new thread that calls
 * get(). get() builds the request with open(), reads the whole body and disconnects. Any exception
 * on that path reaches onError instead of onTaskDone. open() splits the URL at its first '?'. The
 * part before it is the address, and the query part, if there is one, is sent as a form body.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService {
    private final String url;
    private final OnTaskDoneListener onTaskDoneListener;
    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whichever thread
     * finishes the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    /**
     * Returns at once; each call starts its own thread and makes one request.
     */
    public void execute() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // getInputStream throws for an HTTP error status, so those statuses, like
                    // failed connects or writes, end in the catch below and reach onError.
                    final String responseData = get();
                    handler.post(new Runnable() {
                        public void run() {
                            onTaskDoneListener.onTaskDone(responseData);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            onTaskDoneListener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Buffers the whole body in memory; the finally block disconnects even when reading throws.
     */
    private String get() throws Exception {
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the call. Its parameters, the password among them, go as a form body (POST), never in the
     * address, where server and proxy logs would keep them. The callers' URLs may carry raw spaces
     * ("rechargeType=Cable TV"); they are sent as %20.
     */
    static HttpURLConnection open(String url) throws Exception {
        String[] call = url.replace(" ", "%20").split("\\?", 2);
        HttpURLConnection connection = (HttpURLConnection) new URL(call[0]).openConnection();
        if (call.length > 1) {
            // Must precede getOutputStream; writing a body makes HttpURLConnection send POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(call[1].getBytes("UTF-8"));
            }
        }
        return connection;
    }
}
