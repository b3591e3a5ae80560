// Stand-in for the Crashlytics kit: keeps the keys, the log and the user for the next crash
// report, writes each to logcat, and writes the whole report when a thread dies of an exception.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<String, String>();
    private static final List<String> lines = new ArrayList<String>();
    private static String userId, userName, userEmail;

    /** Reports uncaught exceptions, then hands them on to the handler that was there before. */
    @Override
    protected void onStart() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                synchronized (Crashlytics.class) {
                    // The report only goes to logcat, where Crashlytics would save it and send it
                    // on the next launch.
                    Log.e(TAG, "crash report: " + error + " keys " + keys + " log " + lines
                            + " user id=" + userId + " name=" + userName + " email=" + userEmail);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static synchronized void log(String msg) {
        lines.add(msg);
        Log.i(TAG, "log " + msg);
    }

    public static void setDouble(String key, double value) {
        setKey(key, String.valueOf(value));
    }

    public static void setFloat(String key, float value) {
        setKey(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        setKey(key, String.valueOf(value));
    }

    public static void setBool(String key, boolean value) {
        setKey(key, String.valueOf(value));
    }

    public static synchronized void setUserIdentifier(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public static synchronized void setUserName(String name) {
        userName = name;
        Log.i(TAG, "user name " + name);
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
        Log.i(TAG, "user email " + email);
    }

    /** A key set again replaces its earlier value in the report. */
    private static synchronized void setKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }
}
