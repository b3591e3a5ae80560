// Stand-in for the Facebook SDK's callback: how a login ends.
package com.facebook;

/** Told once how a login ended. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
