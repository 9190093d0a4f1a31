/*
 * Gson fills one provider. Missing flags stay false and missing keys stay null.
 */
package in.co.cc.nsdk.model.appconfig;

/** One entry of the "offerwalls" list of the app config. */
public class Offerwall {
    public boolean enable, debug, sdk_debug;
    public String key, key1;
}
