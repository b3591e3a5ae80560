// Stand-in for the Facebook SDK's version holder: the stand-in's own version.
package com.facebook;

/** The version of this stand-in, read by reflection. */
public final class FacebookSdkVersion {
    public static final String BUILD = "0.1.0-stand-in";

    private FacebookSdkVersion() {}
}
