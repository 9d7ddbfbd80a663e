/*
 * Stand-in for the Adlib ad SDK's request helper, which is not available here: only the members
 * that AdlibPreInterstitialView calls. It requests a URL over HTTP on its own thread and hands the
 * outcome to the handler as msg.what.
 */
package com.rentanix.adlib;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlRequest {

    /** msg.what when the request could not be made. */
    private static final int FAILED = -1;

    private final Handler handler;

    public UrlRequest(Handler handler) {
        this.handler = handler;
    }

    /** Requests url; the one caller passes null as extra, which is not used. */
    public void send(final String url, final Object extra) {
        new Thread() {
            @Override
            public void run() {
                int result = FAILED;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        result = connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(result);
            }
        }.start();
    }
}
