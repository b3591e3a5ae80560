// Stand-in for the Fabric SDK: starts the kits it is given, once per process.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static boolean started;

    /** Starts the kits; later calls are ignored, as Fabric is started only once. */
    public static void with(Context context, Kit... kits) {
        if (started) {
            return;
        }
        started = true;
        for (Kit kit : kits) {
            Log.i(TAG, "starting kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
            kit.onStart();
        }
    }

    /** True once with has run. */
    public static boolean isInitialized() {
        return started;
    }
}
