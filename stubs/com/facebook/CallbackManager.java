// Stand-in for the Facebook SDK's callback manager: takes activity results to the login.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Hands the activity results of the game to the login that started the screen. */
public final class CallbackManager {
    private CallbackManager() {}

    /** Makes callback managers. */
    public static final class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** True when the result answered a pending login of this stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data intent is ignored here.
        return LoginManager.getInstance().onLoginScreenResult(this, requestCode, resultCode);
    }
}
