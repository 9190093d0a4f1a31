/* Stand-in for a Play services Task: already finished successfully; listeners are posted to the main looper. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    /**
     * The Activity is ignored, so the listener still runs after it stops; the real Task removes it
     * in onStop.
     */
    public Task<T> addOnCompleteListener(Activity a, final OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        return this;
    }

    public boolean isSuccessful() { return true; }

    public Exception getException() { return null; }
}
