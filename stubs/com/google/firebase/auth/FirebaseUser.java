/* Stand-in for a signed-in Firebase user. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) { this.uid = uid; }

    public String getUid() { return uid; }
}
