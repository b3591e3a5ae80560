// Stand-in for Google Analytics v3 (Android): builds the parameters of one hit, under their
// Measurement Protocol names.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects one hit's parameters in insertion order and build hands out a copy. Unlike the
 * library's MapBuilder, it has no public set, setAll or get, so a hit holds only what its create
 * method puts.
 */
public class MapBuilder {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private MapBuilder(String hitType) {
        put("&t", hitType);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label)
                .put("&ev", value);
    }

    public static MapBuilder createTiming(String category, Long intervalMillis, String name, String label) {
        return new MapBuilder("timing").put("&utc", category).put("&utt", intervalMillis)
                .put("&utv", name).put("&utl", label);
    }

    public static MapBuilder createSocial(String network, String action, String target) {
        return new MapBuilder("social").put("&sn", network).put("&sa", action).put("&st", target);
    }

    public static MapBuilder createTransaction(String id, String affiliation, Double revenue, Double tax,
            Double shipping, String currencyCode) {
        return new MapBuilder("transaction").put("&ti", id).put("&ta", affiliation).put("&tr", revenue)
                .put("&tt", tax).put("&ts", shipping).put("&cu", currencyCode);
    }

    public static MapBuilder createItem(String id, String name, String sku, String category, Double price,
            Long quantity, String currencyCode) {
        return new MapBuilder("item").put("&ti", id).put("&in", name).put("&ic", sku).put("&iv", category)
                .put("&ip", price).put("&iq", quantity).put("&cu", currencyCode);
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder("exception").put("&exd", description)
                .put("&exf", fatal == null ? null : fatal ? "1" : "0");
    }

    /** The screen name comes from the tracker's "&cd". */
    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(params);
    }

    /** Absent values are left out of the hit. */
    private MapBuilder put(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }
}
