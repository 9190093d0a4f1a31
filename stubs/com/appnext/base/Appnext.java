/* Stand-in for the AppNext SDK entry point; failNextLoad (test switch) makes the next AppNext load fire adError. */
package com.appnext.base;

import android.content.Context;

public class Appnext {
    public static boolean failNextLoad;

    public static void init(Context context) {}
}
