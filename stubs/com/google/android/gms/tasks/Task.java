// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an asynchronous call,
// completed through TaskCompletionSource; completion listeners run on the main thread, as with the real one.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException before completion, RuntimeException wrapping the failure after one. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
