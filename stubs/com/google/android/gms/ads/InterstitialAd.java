// Stand-in for the Google Mobile Ads SDK: InterstitialAd, a full-screen ad that is loaded, then shown once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Asks the ad server for an interstitial; it is loaded, and the listener hears, on the main thread. */
    public void loadAd(AdRequest request) {
        // The SDK throws IllegalStateException without an ad unit id; this stub answers error code
        // 1.
        final int result = AdServer.fill("interstitial", adUnitId, request);
        AdServer.MAIN.post(new Runnable() {
            public void run() {
                loaded = result == AdServer.FILLED;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(result);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens the loaded ad over the screen; it is used up, so it must be loaded again to show again. */
    public void show() {
        if (!loaded) {
            Log.w(AdServer.TAG, "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        Log.i(AdServer.TAG, "show interstitial adUnitId=" + adUnitId);
        AdServer.MAIN.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }
}
