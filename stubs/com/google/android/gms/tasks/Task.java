/* Stand-in for a Play services Task: already finished; listeners are posted to the main looper. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(Activity a, final OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        return this;
    }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    public T getResult() { return result; }
}
