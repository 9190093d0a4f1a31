/*
 * Static values shared across the SDK: a debug switch that any code can flip at run time, one
 * shared empty map, and the three request priority levels.
 */
package in.co.cc.nsdk.constants;

import java.util.HashMap;

/**
 * SDK-wide constants.
 */
public class NordedexConstants {

    /** When true, calls made before init throw instead of logging. */
    public static boolean DEBUG = false;

    /** Returned by getAllParams before init; never written to. */
    public static final HashMap<String, String> EMPTY_HASHMAP = new HashMap<String, String>();

    /** Priorities of persisted requests: a lower value is sent first. */
    public static class Priority {
        public static final int HIGH = 0;
        public static final int DEFAULT = 1;
        public static final int LOW = 2;
    }
}
