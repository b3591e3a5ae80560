// Stand-in for Google Analytics v3 (Android): a tracker keeps fields that go with every hit and
// writes each hit, as the Measurement Protocol payload it would send, to logcat.
package com.google.analytics.tracking.android;

import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        this.analytics = analytics;
        fields.put("&v", "1");
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    /** Sets a field for every later hit; null removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Sends the hit with the tracker's fields; the hit's own params win. */
    public void send(Map<String, String> params) {
        StringBuilder payload = new StringBuilder();
        synchronized (this) {
            Map<String, String> hit = new LinkedHashMap<String, String>(fields);
            hit.putAll(params);
            for (Map.Entry<String, String> e : hit.entrySet()) {
                String key = e.getKey().startsWith("&") ? e.getKey().substring(1) : e.getKey();
                payload.append(payload.length() == 0 ? "" : "&").append(Uri.encode(key))
                        .append('=').append(Uri.encode(e.getValue()));
            }
        }
        if (!analytics.isDryRun()) {
            Log.i("GoogleAnalytics", "hit " + payload);
        }
    }
}
