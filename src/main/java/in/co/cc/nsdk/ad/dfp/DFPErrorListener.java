/*
 * Gives DFPManager one notice to send when a requested video cannot be shown or fails to play.
 */
package in.co.cc.nsdk.ad.dfp;

public interface DFPErrorListener {
    void onErrorReceived();
}
