/* Stand-in for the Zapr SDK's AdStatusListener. */
package com.zalteza.zapr.basesdk;

public interface AdStatusListener {
    void adAlreadyLoaded();
    void adRequestBlocked(int reason);
}
