/* Stand-in for the StartApp SDK's Ad: carries the last error message. */
package com.startapp.android.publish.adsCommon;

public class Ad {
    String errorMessage;

    public String getErrorMessage() { return errorMessage; }
}
