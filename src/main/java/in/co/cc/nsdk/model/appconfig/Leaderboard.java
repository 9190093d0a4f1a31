/*
 * Gson fills a leaderboard's name, id and title, and absent keys stay null.
 */
package in.co.cc.nsdk.model.appconfig;

/** One entry of the "leaderboard" list of the app config. */
public class Leaderboard {
    public String name, id, title;
}
