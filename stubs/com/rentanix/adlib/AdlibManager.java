/*
 * Stand-in for the Adlib ad SDK's manager, which is not available here: only the member that
 * AdlibPreInterstitialView calls. The real SDK acts when the ad page reports that it has loaded.
 */
package com.rentanix.adlib;

public class AdlibManager {

    /** Notice that the ad page has finished loading; this stand-in does nothing with it. */
    public void onPageLoaded() {
    }
}
