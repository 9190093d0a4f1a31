/*
 * Gson fills the settings for one ad network. Absent keys keep the Java defaults, so missing flags
 * read false, missing counts read 0 and missing strings read null.
 */
package in.co.cc.nsdk.model.appconfig;

/** One entry of the "ad"."incentive" list: an ad network, or the "sequential" mediation entry. */
public class Incentive {
    public String name, key, key2, key_version, key2_version, packages;
    public boolean enable;
    public boolean sequential, cache_top_priority, video_cache_on_weightage, ads_cache_on_weightage, mediationLog;
    public int retry_video, retry_interstitial;
    /**
     * Network-specific ids, left null when the entry has no param object.
     */
    public Param param;
    public boolean test_ads, sdk_debug, interstitial, isFromMediation, skippable, back_key_enable, cache_onfail;
    public int priority, ads_priority, test_gratify, timeout_interstitial, timeout_video;
    public int video_weightage_count, ads_weightage_count, delay_time, retry;
    public String video_key, interstitial_key, video_length, interstitial_length, postback, interstitial_postback, interstitial_ori_mode;
}
