// Stand-in for Firebase Analytics: writes each event with its typed params, and each user
// property, to logcat, as it would send them to Analytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final String app;

    private FirebaseAnalytics(String app) {
        this.app = app;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getPackageName());
        }
        return instance;
    }

    /** Writes "event <name> [app]: key=(Type)value, ..." with the params sorted by key. */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event " + name + " [" + app + "]:");
        String sep = " ";
        // Null params throw a NullPointerException here, unlike Firebase Analytics, which accepts
        // null params.
        for (String key : new TreeSet<String>(params.keySet())) {
            Object value = params.get(key);
            String type = value == null ? "null" : value.getClass().getSimpleName();
            line.append(sep).append(key).append("=(").append(type).append(")").append(value);
            sep = ", ";
        }
        Log.i(TAG, line.toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value + " [" + app + "]");
    }
}
