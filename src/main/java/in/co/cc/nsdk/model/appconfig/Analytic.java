/*
 * Gson fills one provider entry. Missing booleans stay false and missing strings stay null.
 */
package in.co.cc.nsdk.model.appconfig;

/** One entry of the "analytics" list of the app config. */
public class Analytic {
    public String name, key, databaseName, tableName;
    public boolean enable, nsdk_events, game_events;
}
