// Stand-in for the Google Mobile Ads SDK: MobileAds, which starts the SDK for one app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    /** Starts the SDK for this app id; requests made after it carry the id to the ad server. */
    public static void initialize(Context context, String applicationCode) {
        if (!applicationCode.equals(AdServer.appId)) {
            Log.i(AdServer.TAG, "initialize appId=" + applicationCode);
        }
        AdServer.appId = applicationCode;
    }
}
