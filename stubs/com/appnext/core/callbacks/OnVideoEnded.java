/* Stand-in for the AppNext SDK callback OnVideoEnded. */
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
