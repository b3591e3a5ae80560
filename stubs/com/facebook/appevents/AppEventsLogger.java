// Stand-in for the Facebook SDK's app events: logs the app activation it would have sent.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

/** App events; here only the activation of the app. */
public final class AppEventsLogger {
    private AppEventsLogger() {}

    /** Reports that the app was activated. */
    public static void activateApp(Activity activity) {
        Log.i("FacebookStandIn", "app event: activate app " + activity.getPackageName());
    }
}
