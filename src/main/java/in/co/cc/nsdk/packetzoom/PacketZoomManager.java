/*
 * Takes a flag and two keys from the app config and only writes them to the debug log, through one
 * instance created on first request.
 */
package in.co.cc.nsdk.packetzoom;

import in.co.cc.nsdk.utils.NLog;

/**
 * PacketZoom settings from the app config. No PacketZoom library is linked, so they are only logged.
 */
public class PacketZoomManager {
    private static PacketZoomManager sInstance = null;

    public static PacketZoomManager getInstance() {
        if (sInstance == null)
            sInstance = new PacketZoomManager();
        return sInstance;
    }

    public void setEnable(boolean enable, String key, String key2) {
        // A null key prints as the text null.
        NLog.d("PacketZoom enable " + enable + " key " + key + " key2 " + key2);
    }
}
