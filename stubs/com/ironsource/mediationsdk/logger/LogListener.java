/* Stand-in for the IronSource SDK's LogListener. */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
