// Stand-in for the Facebook SDK's login manager: a plain sign-in that asks a login screen and issues tokens.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Logs in by starting a login screen for result; its answer, back through the game's
 * onActivityResult and a CallbackManager, issues a token (RESULT_OK), cancels (RESULT_CANCELED)
 * or fails (any other code). The sign-in server is not here: what it would be sent is logged.
 */
public final class LoginManager {
    private static final String TAG = "FacebookStandIn";
    private static final int LOGIN_REQUEST = 0xFB10;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final LoginManager INSTANCE = new LoginManager();

    /** The one user this sign-in knows. */
    private final String userId = String.valueOf(100000000000000L + Math.floorMod(RANDOM.nextLong(), 900000000000000L));
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    /** The permissions of the login screen not yet answered, or null. */
    private ArrayList<String> pending;

    private LoginManager() {}

    /** The instance. */
    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Logs in with these read permissions: starts the login screen for result. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    /** Logs in with these publish permissions: starts the login screen for result. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    /** Publish and manage permissions are asked for in a publish login, any other in a read login. */
    private synchronized void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        for (String permission : permissions) {
            // The SDK also treats ads_management, create_event and rsvp_event as publish
            // permissions; this stub does not.
            if ((permission.startsWith("publish") || permission.startsWith("manage")) != publish) {
                throw new FacebookException("Cannot ask for " + permission + " in a " + (publish ? "publish" : "read") + " login");
            }
        }
        pending = new ArrayList<String>(permissions);
        Log.i(TAG, "login screen: user " + userId + " asked for " + pending);
        activity.startActivityForResult(new Intent("com.facebook.login.SIGN_IN")
                .putStringArrayListExtra("permissions", pending), LOGIN_REQUEST);
    }

    /** Logs out: there is no current token afterwards. */
    public void logOut() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Log.i(TAG, "logout: user " + token.getUserId());
        }
        // The SDK also clears the current profile on logout; this stub has none.
        AccessToken.setCurrent(null);
    }

    /** The login's outcome goes to this callback when its result reaches this callback manager. */
    public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbacks.put(manager, callback);
    }

    /** Called by CallbackManager; the project does not call it. Answers a pending login once. */
    public boolean onLoginScreenResult(CallbackManager manager, int requestCode, int resultCode) {
        FacebookCallback<LoginResult> callback;
        ArrayList<String> permissions;
        synchronized (this) {
            if (requestCode != LOGIN_REQUEST || pending == null) {
                return false;
            }
            permissions = pending;
            pending = null;
            callback = callbacks.get(manager);
        }
        if (resultCode == Activity.RESULT_OK) {
            String token = new BigInteger(256, RANDOM).toString(36);
            Log.i(TAG, "sign-in server <- user " + userId + " grants " + permissions + ", issued token " + token);
            // Every permission asked for is granted; the SDK would record any the user declined.
            AccessToken.setCurrent(new AccessToken(token, userId, permissions));
            if (callback != null) {
                callback.onSuccess(new LoginResult());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i(TAG, "login cancelled by user " + userId);
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            Log.i(TAG, "login failed: screen answered " + resultCode);
            if (callback != null) {
                callback.onError(new FacebookException("login screen answered " + resultCode));
            }
        }
        return true;
    }
}
