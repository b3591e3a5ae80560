// Stand-in for the Facebook SDK's entry point: initializing only logs the app it runs for.
package com.facebook;

import android.content.Context;
import android.util.Log;

/** The SDK's setup. */
public final class FacebookSdk {
    private FacebookSdk() {}

    /** Initializes the SDK for the app of this context. */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookStandIn", "sdk initialized for " + context.getPackageName());
    }
}
