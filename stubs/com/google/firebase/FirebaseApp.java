/* Stand-in for FirebaseApp: does nothing. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context c) { }
}
