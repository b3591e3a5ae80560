// Stand-in for Google Analytics v3 (Android): one instance per app, holding its trackers and the
// dry-run flag.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context app;
    /**
     * A new random id per instance; the library keeps one stored across launches.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private Tracker defaultTracker;
    private volatile boolean dryRun;

    private GoogleAnalytics(Context app) {
        this.app = app;
    }

    /** The app's instance; a new Application (a new process) gets a new one. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** The tracker for that tracking id; the first one made becomes the default. */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId, clientId);
            trackers.put(trackingId, tracker);
            if (defaultTracker == null) {
                defaultTracker = tracker;
            }
        }
        return tracker;
    }

    /** The default tracker, or null before any tracker is made. */
    public synchronized Tracker getDefaultTracker() {
        return defaultTracker;
    }

    /** While on, hits are built but not sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    boolean isDryRun() {
        return dryRun;
    }
}
