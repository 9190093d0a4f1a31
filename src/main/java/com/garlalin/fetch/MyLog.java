/*
 * Forwards debug and info messages unchanged to Android's Log, keeping the caller's tag.
 */
package com.garlalin.fetch;

import android.util.Log;

/**
 * Logger of the fetch library.
 */
public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
