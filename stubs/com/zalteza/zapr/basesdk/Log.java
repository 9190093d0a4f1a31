/* Stand-in for the Zapr SDK's log level switch. */
package com.zalteza.zapr.basesdk;

public class Log {
    public enum LOG_LEVEL { verbose, error }

    public static void setLogLevel(LOG_LEVEL level) {}
}
