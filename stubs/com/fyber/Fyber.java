/* Stand-in for the Fyber SDK entry point; failNextRequest (test switch) makes the next offer wall or currency request fail. */
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static boolean failNextRequest;

    public static Fyber with(String appId, Activity activity) { return new Fyber(); }

    public Fyber withUserId(String userId) { return this; }

    public Fyber withSecurityToken(String token) { return this; }

    public void start() {}
}
