/* Stand-in for FirebaseApp: records that the app was initialised. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static boolean initialized;

    public static void initializeApp(Context c) { initialized = true; }
}
