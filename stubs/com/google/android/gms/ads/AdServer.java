// Stand-in for the Google Mobile Ads SDK: the plain ad server that AdView and InterstitialAd ask.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/** No ad server is reachable here: each request is written to logcat, and answered from it. */
final class AdServer {

    static final String TAG = "Ads";
    /** The SDK's ERROR_CODE_INVALID_REQUEST: a request without an ad unit id is invalid. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** fill's answer when the request was filled. */
    static final int FILLED = -1;

    /** Load results come on the main thread, after loadAd has returned. */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The app id from MobileAds.initialize, or null before it. */
    static String appId;

    private AdServer() {
    }

    /** Sends the request for this format and ad unit; gives FILLED or the error code. */
    static int fill(String format, String adUnitId, AdRequest request) {
        Log.i(TAG, "ad request format=" + format + " appId=" + appId + " adUnitId=" + adUnitId
                + " testDevices=" + request.testDevices);
        if (TextUtils.isEmpty(adUnitId)) {
            Log.w(TAG, "Failed to load ad: " + ERROR_CODE_INVALID_REQUEST + " (no ad unit id)");
            return ERROR_CODE_INVALID_REQUEST;
        }
        // Always filled here, where the real ad server can also answer that it has no ad.
        return FILLED;
    }
}
