/* Stand-in for the AppNext SDK callback OnAdClicked. */
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
