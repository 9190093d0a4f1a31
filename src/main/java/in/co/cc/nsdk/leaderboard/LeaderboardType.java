/*
 * Plain holder with public fields; all three start null until assigned.
 */
package in.co.cc.nsdk.leaderboard;

/** A configured leaderboard, looked up by name. */
public class LeaderboardType {
    public String name, id, title;
}
