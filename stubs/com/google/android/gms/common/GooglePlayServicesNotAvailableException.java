/* Stand-in for the Play services "not available" error. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
