/* Stand-in for Firebase Auth: a custom token signs in a user whose uid is derived from the token; listeners are posted to the main looper. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Accepts any token string without checking it, whereas the real service rejects an
        // invalid token and fails the task.
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(token.getBytes()).toString());
        for (AuthStateListener l : listeners) notify(l);
        return new Task<AuthResult>();
    }

    public void addAuthStateListener(AuthStateListener l) {
        listeners.add(l);
        notify(l);
    }

    public void removeAuthStateListener(AuthStateListener l) { listeners.remove(l); }

    private void notify(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this));
    }
}
