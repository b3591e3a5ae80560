// Stand-in for the Google Mobile Ads SDK: AdRequest, what one ad load asks the ad server for.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    /** Devices the server answers with test ads, in the order they were added. */
    final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
    }

    /** Builds an AdRequest. */
    public static class Builder {

        private final Set<String> testDevices = new LinkedHashSet<String>();

        /** Asks for test ads on this device (its hashed id). */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
