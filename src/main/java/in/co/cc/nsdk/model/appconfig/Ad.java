/*
 * The ad section of the config, which Gson fills from the stored JSON text.
 */
package in.co.cc.nsdk.model.appconfig;

import java.util.List;

/** The "ad" section of the app config. */
public class Ad {
    public List<Incentive> incentive;
}
