/*
 * Looks up a table line for an MCC and MNC pair, and every pair yields null.
 */
package in.co.cc.nsdk.model;

/**
 * Mobile network codes. No operator table ships with the SDK, so every code is unknown.
 */
public class TelcoModel {

    /** The table line for this mcc and mnc; null, as no code is known. */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        return null;
    }
}
