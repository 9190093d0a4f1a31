/*
 * Passes every call straight to one RewardsInitFetch or to its static methods. Calls must come in
 * order. enable records the game id and debug flag, then init sets the module's base URL and
 * builds the fetcher with that game id. Only after init do the calls that use the fetcher work,
 * because before it they throw NullPointerException. The two static campaign queries work without
 * init.
 */
package in.co.cc.nsdk.rewardmerchandise;

import android.app.Activity;

import com.nordedex.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.GetPlayerProfileObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.RMUtils;
import com.nordedex.rewardsmodule.RewardsInitFetch;
import com.nordedex.rewardsmodule.ScorePostObserver;

import in.co.cc.nsdk.constants.NetworkConstants;

/**
 * Hands each call to RewardsInitFetch, created by init. The rewards API lives under the SDK's
 * BASE_URL: /rewards/ for the live campaigns, /rewards-test/ otherwise.
 */
public class RewardMerchandiseManager {
    private static RewardMerchandiseManager sInstance;
    /**
     * Set by enable and read only at init, so a later change needs another init.
     */
    private String gameId;
    private RewardsInitFetch rewardsInitFetch;

    public static RewardMerchandiseManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardMerchandiseManager();
        }
        return sInstance;
    }

    public void enable(String gameID, boolean isDebug) {
        gameId = gameID;
        // Sets a static flag on the module, which affects every user of the module, not just this
        // manager.
        RMUtils.debug = isDebug;
    }

    public void init(Activity activity, boolean liveUrl) {
        // The path is appended straight to BASE_URL. For example, a base "B" gives "B/rewards/"
        // when live and "B/rewards-test/" otherwise.
        RMUtils.baseUrl = NetworkConstants.BASE_URL + (liveUrl ? "/rewards/" : "/rewards-test/");
        // gameId is null here if enable was never called.
        rewardsInitFetch = new RewardsInitFetch(activity, gameId);
    }

    public void checkIsUserWinner(CheckIfWinnerObserver listener) {
        rewardsInitFetch.checkIfUserIsWinner(listener);
    }

    public void submitWinnerDetails(CheckWinnerDetailsSubmitted listener) {
        rewardsInitFetch.submitWinnerDetails(listener);
    }

    public boolean isCampaignsAvailable() {
        // Static on the module, so it answers even before init.
        return RewardsInitFetch.isCampaignsAvailable();
    }

    public String getCampaignsResponse() {
        return RewardsInitFetch.getCampaignsResponse();
    }

    /**
     * Uses the game id passed in here, not the one set through enable.
     */
    public void isUserWinner(String gameId, IsWinnerObserver listener) {
        rewardsInitFetch.isUserWinner(gameId, listener);
    }

    public void checkIfUserIsLevelBaseWinner(String campaignId, String giftId, String level, LevelBaseWinnerObserver listener) {
        rewardsInitFetch.checkIfUserIsLevelBaseWinner(campaignId, giftId, level, listener);
    }

    public void getLeaderboardRewards(String campaignId, LeaderboardRewardsObserver listener) {
        rewardsInitFetch.getLeaderboardRewards(campaignId, listener);
    }

    public void getLevelBaseRewards(String campaignId, LevelBaseRewardsObserver listener) {
        rewardsInitFetch.getLevelBaseRewards(campaignId, listener);
    }

    public void submitWinnerRewardsDetails(String campaignId, String type, String name, String email, String mobile,
                                           CheckWinnerDetailsSubmitted listener) {
        // The name, email and mobile are passed through unchanged, and nothing here checks them.
        rewardsInitFetch.submitWinnerRewardsDetails(campaignId, type, name, email, mobile, listener);
    }

    public void submitScore(String gameName, String score, String userName, String tag, ScorePostObserver listener) {
        rewardsInitFetch.submitScore(gameName, score, userName, tag, listener);
    }

    public void getPlayerProfile(GetPlayerProfileObserver listener) {
        rewardsInitFetch.getPlayerProfile(listener);
    }

    public void addPlayerProfileDetails(String name, String email, String mobile, AddPlayerProfileDetailsObserver listener) {
        rewardsInitFetch.addPlayerProfileDetails(name, email, mobile, listener);
    }
}
