/*
 * Bare holder with public fields and no logic: the strings and reference are null and the flags
 * false until something assigns them.
 */
package in.co.cc.nsdk.analytics;

/**
 * One configured analytics provider. NordedexAnalytics binds reference by name (FLURRY,
 * TREASUREDATA, FIREBASE); id is the provider key.
 */
public class AnalyticsType {
    public String name, id, TDdbName, TDtableName;
    public boolean enable, nsdk_events, game_events;
    public AnalyticsCommon reference;
}
