// Stand-in for the Google Mobile Ads SDK: AdListener, the callbacks of one ad; each does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad's full-screen overlay was closed. */
    public void onAdClosed() {
    }

    /** The ad server did not fill the request; errorCode says why. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** A tap on the ad left the application. */
    public void onAdLeftApplication() {
    }

    /** The ad server filled the request. */
    public void onAdLoaded() {
    }

    /** The ad opened an overlay that covers the screen. */
    public void onAdOpened() {
    }
}
