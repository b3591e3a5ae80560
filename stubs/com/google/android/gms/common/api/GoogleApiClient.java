// Stand-in for Google Play services' GoogleApiClient: signs the device's one local player in. The
// person consents once, on the sign-in screen of a ConnectionResult; the consent stays on the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private static final String TAG = "PlayGamesStandIn";
    /** Shared with ConnectionResult, which records there the consent given on the sign-in screen. */
    private static final String SIGN_IN = "com.google.android.gms.signin";

    private final Context context;
    private final List<Api> apis = new ArrayList<>();
    private final List<Scope> scopes = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;
    private boolean connecting;
    /** Counts attempts, so that an outcome still on its way after disconnect() is dropped. */
    private int attempt;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            client.scopes.add(scope);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            client.callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // The SDK's build() rejects a client with no API added; this stub builds it anyway.
            return client;
        }
    }

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the client was built with (the games stand-in keeps its records per app). */
    public Context getContext() {
        return context;
    }

    /**
     * Signs in when the person has consented, else fails with SIGN_IN_REQUIRED and the sign-in
     * screen as resolution. The outcome reaches the listeners on the main thread.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int mine = ++attempt;
        final boolean consented = context.getSharedPreferences(SIGN_IN, Context.MODE_PRIVATE)
                .getBoolean("consented", false);
        Log.i(TAG, "sign-in " + context.getPackageName() + " apis=" + apis + " scopes=" + scopes
                + (consented ? " -> signed in" : " -> consent required"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mine != attempt) {
                    return;
                }
                connecting = false;
                connected = consented;
                if (consented) {
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                }
            }
        });
    }

    public void disconnect() {
        attempt++;
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
