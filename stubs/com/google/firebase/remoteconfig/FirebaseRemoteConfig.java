// Stand-in for Firebase Remote Config: defaults, fetch, activation and typed getters. The Remote
// Config server is not here: its stand-in holds the parameters published for the app (setServer), a
// fetch writes what it would send to logcat and brings them, and with no server the fetch fails.
package com.google.firebase.remoteconfig;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static FirebaseRemoteConfig instance;
    /** The parameters published for the app on the Remote Config server, or null with no server. */
    private static volatile Map<String, String> server;

    private Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> activated = new HashMap<String, String>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the defaults; each value is kept as its string form. */
    public synchronized void setDefaults(Map<String, Object> values) {
        defaults = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /** Asks the server for its parameters; the fetched config waits for activation. */
    public synchronized Task<Void> fetch() {
        Log.i(TAG, "fetch: would ask the Remote Config server for this app's parameters, language "
                + Locale.getDefault().toLanguageTag() + ", time zone " + TimeZone.getDefault().getID()
                + ", Android " + Build.VERSION.SDK_INT);
        // This stub always fetches the server's current parameters, while Firebase reuses a fetch
        // younger than its cache expiration, 12 hours by default.
        Map<String, String> published = server;
        if (published == null) {
            // This stub fails with an IOException, unlike Firebase, which fails a fetch with a
            // FirebaseRemoteConfigFetchException.
            return new DoneTask(new IOException("The Remote Config server could not be reached"));
        }
        fetched = new HashMap<String, String>(published);
        return new DoneTask(null);
    }

    /** Sets up the Remote Config server with the parameters published for the app; null: no server. */
    public static void setServer(Map<String, String> published) {
        server = published;
    }

    /** True when a fetched config was waiting and is now the active one. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            Log.i(TAG, "activateFetched: no fetched config to activate");
            return false;
        }
        activated = fetched;
        fetched = null;
        Log.i(TAG, "activateFetched: " + activated.size() + " parameters active");
        return true;
    }

    /** True-like strings give true; false-like, other and missing values give false. */
    public boolean getBoolean(String key) {
        String v = value(key);
        return v != null && TRUE.contains(v.toLowerCase(Locale.ROOT));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    /** The activated value, else the default, else null. */
    private synchronized String value(String key) {
        String v = activated.get(key);
        return v != null ? v : defaults.get(key);
    }

    /** A completed task whose listeners run on the main thread after the call that adds them. */
    private static class DoneTask extends Task<Void> {
        private final Exception failure;

        DoneTask(Exception failure) {
            this.failure = failure;
        }

        @Override
        public Task<Void> addOnCompleteListener(final OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return failure == null;
        }

        @Override
        public Exception getException() {
            return failure;
        }
    }
}
