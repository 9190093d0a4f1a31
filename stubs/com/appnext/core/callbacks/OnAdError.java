/* Stand-in for the AppNext SDK callback OnAdError. */
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
