/* Stand-in for the AppNext SDK callback OnAdOpened. */
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
