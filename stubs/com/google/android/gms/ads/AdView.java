// Stand-in for the Google Mobile Ads SDK: AdView, a banner that takes the ad size's room in a layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Asks the ad server for a banner; the listener hears the result on the main thread. */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        // The SDK throws on an unset ad size or ad unit id; this stub fails only without an id.
        final int result = AdServer.fill("banner", adUnitId, request);
        AdServer.MAIN.post(new Runnable() {
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (result == AdServer.FILLED) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(result);
                }
            }
        });
    }

    /** The stand-in server has no refresh cycle, so there is nothing to restart. */
    public void resume() {
    }

    /** The stand-in server has no refresh cycle, so there is nothing to stop. */
    public void pause() {
    }

    /** Drops the listener; later loads and pending results go nowhere. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (adSize == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightSpec));
    }
}
