/* Stand-in for the Fyber SDK's logger switch. */
package com.fyber.utils;

public class FyberLogger {
    public static void enableLogging(boolean enable) {}
}
