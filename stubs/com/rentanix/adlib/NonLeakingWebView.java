/*
 * Stand-in for the Adlib ad SDK's WebView, which is not available here: a plain WebView with the
 * constructor that AdlibPreInterstitialView calls.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.webkit.WebView;

public class NonLeakingWebView extends WebView {

    public NonLeakingWebView(Context context) {
        super(context);
    }
}
