// Stand-in for Play services Tasks: the outcome of an operation that completes later.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The listener is called on the main thread once the task has completed. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    /** The failure, or null when the task succeeded or has not completed. */
    public abstract Exception getException();
}
