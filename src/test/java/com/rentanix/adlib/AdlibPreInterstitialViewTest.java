/*
 * Tests AdlibPreInterstitialView, which holds the ad's WebView as child 0: its sizing against the
 * display, the JavaScript bridge registered as "gotoAds", link and certificate handling, and
 * teardown on detach. show() builds a view whose manager records view.pageLoaded at the moment
 * onPageLoaded runs, and whose Handler on the main looper copies every message into messages.
 * Bridge calls are made directly on the Java object, and their effects are checked only after
 * ShadowLooper.idleMainLooper() has run what they queued on the main thread.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdlibPreInterstitialViewTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own started Activity and empty
     * message list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Message> messages = new ArrayList<>();
    private AdlibPreInterstitialView view;
    /**
     * A Boolean rather than boolean, so it stays null if onPageLoaded is never called and the
     * check against true fails.
     */
    private Boolean pageLoadedWhenManagerCalled;

    private AdlibPreInterstitialView show(int width, int height) {
        // Assigned to the field before the manager can run, because the anonymous manager reads
        // view through the field.
        view = new AdlibPreInterstitialView(activity, "http://ads.test/ad.html", width, height,
                new AdlibManager() {
                    @Override
                    public void onPageLoaded() {
                        pageLoadedWhenManagerCalled = view.pageLoaded;
                    }
                });
        view.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        return view;
    }

    private static ShadowWebView web(AdlibPreInterstitialView view) {
        return shadowOf((WebView) view.getChildAt(0));
    }

    private static AdlibPreInterstitialView.AndroidBridge bridge(AdlibPreInterstitialView view) {
        // getJavascriptInterface looks the object up by the name it was added under.
        return (AdlibPreInterstitialView.AndroidBridge) web(view).getJavascriptInterface("gotoAds");
    }

    @Test
    public void sizesToDisplayWidthOrHeightAndLoadsTheAd() {
        // Display 320x470: a 320x240 ad fits the width, a 320x480 one is too tall and fits the height.
        AdlibPreInterstitialView wide = show(320, 240);
        assertEquals(320, wide.getLayoutParams().width);
        assertEquals(240, wide.getChildAt(0).getLayoutParams().height);
        AdlibPreInterstitialView tall = show(320, 480);
        // 480 exceeds the 470 display height, so the height becomes 470 and the width scales to
        // 320 × 470 / 480 = 313.3, truncated to 313.
        assertEquals(313, tall.getLayoutParams().width);
        assertEquals(470, tall.getChildAt(0).getLayoutParams().height);

        assertEquals("http://ads.test/ad.html", web(tall).getLastLoadedUrl());
        // The bridge and the javascript: calls below need JavaScript on.
        assertTrue(((WebView) tall.getChildAt(0)).getSettings().getJavaScriptEnabled());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    public void onReadyPassesTheSizeInDp() {
        show(320, 240);
        bridge(view).onReady();
        ShadowLooper.idleMainLooper();
        assertEquals(640, view.getLayoutParams().width);
        // The page gets the size back in dp, 640 / 2 = 320 and 480 / 2 = 240, through a loaded
        // javascript: URL.
        assertEquals("javascript:setWidthAndHeight(320,240)", web(view).getLastLoadedUrl());
    }

    @Test
    public void loadingEndMarksThePageLoadedBeforeTellingTheManager() {
        show(320, 240);
        bridge(view).loadingEnd();
        ShadowLooper.idleMainLooper();
        assertTrue(view.pageLoaded);
        // true proves pageLoaded was already set when the manager was told, not merely afterwards.
        assertEquals(true, pageLoadedWhenManagerCalled);
    }

    @Test
    public void pageEventsReachTheHandler() throws Exception {
        AdlibPreInterstitialView.AndroidBridge bridge = bridge(show(320, 240));
        bridge.close();
        bridge.www("w");
        bridge.banner("b");
        bridge.go("g");
        // Same empty or null surl, different target: "www" gives code 30 and "other" gives 20,
        // each carrying the second argument.
        bridge.go2("", "u1", "www");
        bridge.go2(null, "u2", "other");
        bridge.go3("g3");
        // A null return value still yields a message; its JSON gets an empty string instead.
        bridge.goVideo("v", null);
        bridge.goVideo("v", "r");
        ShadowLooper.idleMainLooper();

        // Expected what per call in order: close 10; www, banner, go and go2 with target other 20;
        // go2 with target www 30; go3 40; both goVideo calls 50.
        int[] codes = {10, 20, 20, 20, 30, 20, 40, 50, 50};
        // Only the first seven messages carry a plain object; the goVideo ones carry a JSONObject,
        // checked separately below.
        Object[] objects = {null, "w", "b", "g", "u1", "u2", "g3"};
        assertEquals(codes.length, messages.size());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], messages.get(i).what);
            if (i < objects.length) {
                assertEquals(objects[i], messages.get(i).obj);
            }
        }
        assertEquals("{\"url\":\"v\",\"return\":\"\"}", messages.get(7).obj.toString());
        assertEquals("r", ((JSONObject) messages.get(8).obj).getString("return"));
    }

    @Test
    public void go2SendsANonEmptySurlToItsServer() throws Exception {
        LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 binds any free port; the handler records path and query and answers 204 with no
        // body, where -1 means no content length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            AdlibPreInterstitialView.AndroidBridge bridge = bridge(show(320, 240));
            // An empty surl makes no request, so exactly one request should arrive.
            bridge.go2("", "u", "www");
            bridge.go2("http://127.0.0.1:" + server.getAddress().getPort() + "/click?id=7", "u", "www");
            ShadowLooper.idleMainLooper();
            // Polled with a timeout because the request is made off the test thread; a further 200
            // ms wait then confirms nothing else came.
            assertEquals("/click?id=7", requests.poll(5, TimeUnit.SECONDS));
            assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void linksStayInTheWebViewCertificateErrorsCancelAndDetachReleases() {
        show(320, 240);
        WebView webView = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true after loading the URL itself keeps links inside this WebView instead of
        // handing them elsewhere.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://ads.test/next"));
        assertEquals("http://ads.test/next", shadowOf(webView).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // The handler only records cancel; the SslError passed is null, so the client must not
        // read it before cancelling.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        FrameLayout content = activity.findViewById(android.R.id.content);
        // Adding then removing the view runs its detach path, which takes the WebView out and
        // destroys it.
        content.addView(view);
        content.removeView(view);
        assertEquals(0, view.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // release() still works after detach and clears webViewRef.
        view.release();
        assertNull(view.webViewRef);
    }
}
