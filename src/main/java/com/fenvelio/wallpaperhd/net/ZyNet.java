/*
 * Runs the POST on a new thread through UserFunctions.post, then hands the body, or null on
 * failure, to the callback on the main looper. closePost sets the shared closed flag and
 * disconnects the current connection. A request still in flight is then either never sent or cut
 * off, and its callback is dropped. Once closed, an instance delivers no further callbacks.
 */
package com.fenvelio.wallpaperhd.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvelio.wallpaperhd.util.UserFunctions;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One form POST at a time, off the main thread, answered on the main thread.
 */
public class ZyNet {
    private volatile HttpURLConnection connection;
    private volatile boolean closed = false;

    public void startPost(Context context, final String url, final HashMap<String, String> params, final INetCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Checked after opening, so a close that happened before the connection
                    // existed still stops the send.
                    if (!closed) {
                        response = UserFunctions.post(connection, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            callBack.onComplete(result, url);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops a request still running, and its callback with it. */
    public void closePost() {
        closed = true;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
