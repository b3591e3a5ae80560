// Stand-in for the Crashlytics NDK kit: native crash reporting; no native code runs here.
package com.crashlytics.android.ndk;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {

    @Override
    protected void onStart() {
        Log.i("CrashlyticsNdk", "native crash reporting on");
    }
}
