// Stand-in for Google Play services' PendingResult: an answer delivered later on the main thread.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
