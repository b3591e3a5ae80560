// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
// A sign-in that still needs the person's consent is resolved by the stand-in's sign-in screen,
// whose answer Play services hears before the app does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    /** Where the sign-in stand-in keeps the person's consent on the device (GoogleApiClient reads it). */
    private static final String SIGN_IN = "com.google.android.gms.signin";

    /** The sign-in screen that is open, waiting for the person's answer, or null. */
    private static IntentSender openScreen;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    /** Only a missing sign-in has a resolution: the sign-in screen. */
    public boolean hasResolution() {
        // The SDK's hasResolution is true for any failure that carries a PendingIntent; here only
        // SIGN_IN_REQUIRED has one.
        return statusCode == SIGN_IN_REQUIRED;
    }

    /** Starts the sign-in screen (a PendingIntent) for result; its answer goes to the activity. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        Intent screen = new Intent("com.google.android.gms.signin.SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("package", activity.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(activity, requestCode, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        openScreen = pending.getIntentSender();
        activity.startIntentSenderForResult(openScreen, requestCode, null, 0, 0, 0);
    }

    /**
     * The person answers a screen. When it is the open sign-in screen, Play services records the
     * consent on RESULT_OK, before the app gets the answer; any other answer records nothing.
     */
    public static void answerSignInScreen(Context context, IntentSender screen, int resultCode) {
        if (screen == null || screen != openScreen) {
            return;
        }
        openScreen = null;
        if (resultCode == Activity.RESULT_OK) {
            context.getSharedPreferences(SIGN_IN, Context.MODE_PRIVATE).edit().putBoolean("consented", true).apply();
        }
    }
}
