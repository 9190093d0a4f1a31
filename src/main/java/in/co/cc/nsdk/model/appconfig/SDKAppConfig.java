/*
 * The root object Gson builds from SPManager's stored config text. Any absent section is left
 * null, so readers must check it before use.
 */
package in.co.cc.nsdk.model.appconfig;

import in.co.cc.nsdk.subscription.Subscription;

import java.util.List;

/** The app config JSON as Gson parses it; field names are the JSON keys. */
public class SDKAppConfig {
    public Ad ad;
    public List<Analytic> analytics;
    public List<Leaderboard> leaderboard;
    public List<Offerwall> offerwalls;
    public Subscription subscription;
    public Object game;
}
