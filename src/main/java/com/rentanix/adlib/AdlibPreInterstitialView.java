/*
 * Shows a web page in a black LinearLayout, sizing its WebView to the display while keeping the
 * given width-to-height ratio. Page scripts call an AndroidBridge registered as gotoAds. Each
 * bridge method posts its work to the main thread, then either tells manager the page has loaded
 * or forwards a coded Message to messageHandler. setHandler must therefore be called before the
 * page uses the forwarding methods. Detaching from the window calls release, which destroys the
 * WebView.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdlibPreInterstitialView extends LinearLayout {

    boolean pageLoaded = false;
    private Handler messageHandler;
    private AdlibManager manager = null;
    private String url;
    private int webWidth;
    private int webHeight;

    /**
     * Held weakly, so the strong reference to the WebView is the child slot filled by addView;
     * release sets this to null.
     */
    WeakReference<NonLeakingWebView> webViewRef = null;

    /**
     * Removes and destroys the WebView, then drops the reference. Afterwards webViewRef is null,
     * so a later onReady task throws inside its own try and the exception is swallowed.
     */
    protected final void release() {
        NonLeakingWebView webView = null != webViewRef ? webViewRef.get() : null;
        removeAllViews();
        if (null != webView) {
            removeView(webView);
            webView.destroy();
            webViewRef.clear();
            webViewRef = null;
        }
    }

    public void setHandler(Handler h) {
        messageHandler = h;
    }

    public AdlibPreInterstitialView(Context context, String url, int width, int height, AdlibManager manager) {
        super(context, null);
        setBackgroundColor(Color.BLACK);
        this.manager = manager;
        this.url = url;
        setGravity(Gravity.CENTER);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        int actualW = displayWidth;
        // Width-first fit. Example: on a 1080x1920 display with a 320x480 ad, actualH is
        // 1080/320*480 = 1620, which fits, giving 1080x1620.
        int actualH = (int) (((float) displayWidth / width) * height);
        // Fit to the display height when the width-based size would be too tall
        if (actualH > displayHeight) {
            actualH = displayHeight;
            actualW = (int) (((float) displayHeight / height) * width);
        }

        // The page receives its size in dp, so at density 3.0 a 960x1920 px view becomes 320x640.
        webWidth = toDp(actualW);
        webHeight = toDp(actualH);
        LayoutParams params = new LayoutParams(actualW, actualH);
        this.setLayoutParams(params);
        // The local keeps the WebView reachable until addView below.
        NonLeakingWebView webView = new NonLeakingWebView(context);
        webViewRef = new WeakReference<NonLeakingWebView>(webView);
        webViewRef.get().setBackgroundColor(Color.BLACK);
        webViewRef.get().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        webViewRef.get().setHorizontalScrollBarEnabled(false);
        webViewRef.get().setVerticalScrollBarEnabled(false);
        webViewRef.get().getSettings().setJavaScriptEnabled(true);
        webViewRef.get().setWebViewClient(new ViewClient());
        webViewRef.get().setWebChromeClient(new ChromeClient());
        // Page scripts reach the AndroidBridge methods under the name gotoAds.
        webViewRef.get().addJavascriptInterface(new AndroidBridge(), "gotoAds");
        LayoutParams webParams = new LayoutParams(actualW, actualH);
        webViewRef.get().setLayoutParams(webParams);
        webViewRef.get().loadUrl(this.url);
        addView(webView);

    }

    private int toDp(int pixels) {
        return (int) (pixels / getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    final class ChromeClient extends WebChromeClient {
    }

    final class ViewClient extends WebViewClient {

        /**
         * Every link the page follows loads in this same WebView; returning true tells the WebView
         * that the app has handled the navigation.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public final void onReceivedSslError(WebView view, SslErrorHandler handle,
                                             SslError error) {
            // Cancelling stops loading any page whose certificate check fails.
            handle.cancel();
        }
    }

    /**
     * Leaves url, manager and webViewRef unset and adds no WebView.
     */
    public AdlibPreInterstitialView(Context context) {
        super(context);
    }

    public class AndroidBridge {
        /**
         * Built with the view on the constructing thread. Bridge methods are invoked on a WebView
         * background thread, so each one posts its work to this handler.
         */
        private final Handler handler = new Handler();

        @JavascriptInterface
        public void onReady() {
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        if (null != AdlibPreInterstitialView.this.webViewRef.get()) {
                            AdlibPreInterstitialView.this.webViewRef.get().loadUrl("javascript:setWidthAndHeight(" + webWidth + "," + webHeight + ")");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void loadingEnd() {
            handler.post(new Runnable() {
                public final void run() {
                    pageLoaded = true;
                    manager.onPageLoaded();

                }
            });
        }

        @JavascriptInterface
        public void close() {
            handler.post(new Runnable() {
                public final void run() {
                    messageHandler.sendEmptyMessage(10);
                }
            });
        }

        @JavascriptInterface
        public void www(final String url) {
            handler.post(new Runnable() {
                public final void run() {
                    Message msg = Message.obtain(messageHandler, 20, url);
                    messageHandler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void banner(final String message) {
            handler.post(new Runnable() {
                public final void run() {
                    Message msg = Message.obtain(messageHandler, 20, message);
                    messageHandler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void go(final String url) {
            handler.post(new Runnable() {
                public final void run() {
                    Message msg = Message.obtain(messageHandler, 20, url);
                    messageHandler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void go2(final String surl, final String url, final String mode) {
            handler.post(new Runnable() {
                public final void run() {
                    // surl is handed to UrlRequest only when it is non-empty. The result delivered
                    // to h is not acted on.
                    if (null != surl && !surl.equals("")) {
                        Handler h = new Handler() {
                            public void handleMessage(Message msg) {
                            }
                        };
                        new UrlRequest(h).send(surl, null);
                    }

                    // mode is compared exactly: "www" selects code 30, and any other value selects
                    // 20.
                    if (mode.equals("www")) {
                        Message msg = Message.obtain(messageHandler, 30, url);
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain(messageHandler, 20, url);
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        }

        @JavascriptInterface
        public void go3(final String url) {
            handler.post(new Runnable() {
                public final void run() {
                    Message msg = Message.obtain(messageHandler, 40, url);
                    messageHandler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void goVideo(final String url, final String returnValue) {
            handler.post(new Runnable() {
                public final void run() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", url);
                        // A null returnValue is stored as an empty string, so the JSON always
                        // carries a return key.
                        if (returnValue == null) {
                            json.put("return", "");
                        } else {
                            json.put("return", returnValue);
                        }
                        // The message carries the JSONObject itself. If a put throws, the
                        // exception is swallowed and no message is sent.
                        Message msg = Message.obtain(messageHandler, 50, json);
                        messageHandler.sendMessage(msg);
                    } catch (JSONException e) {
                    }
                }
            });
        }


    }

}
