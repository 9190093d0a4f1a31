/*
 * Gson fills three zone ids, and any missing key stays null.
 */
package in.co.cc.nsdk.model.appconfig;

/** The "param" object of an ad network entry (MobVista zone ids). */
public class Param {
    public String zoneid_vid, zoneid_int, reward_vid;
}
