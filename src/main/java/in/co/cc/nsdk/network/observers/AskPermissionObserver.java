/*
 * One callback that carries only the granted flag, not which permission was asked.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the result of a permission request. */
public interface AskPermissionObserver {
    void onAskPermission(boolean granted);
}
