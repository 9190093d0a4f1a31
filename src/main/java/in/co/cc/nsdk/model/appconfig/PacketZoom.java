/*
 * Gson fills the on/off flag and two keys. Missing ones stay false or null.
 */
package in.co.cc.nsdk.model.appconfig;

/** The "packetzoom" section of the app config. */
public class PacketZoom {
    public boolean enable;
    public String key, key2;
}
