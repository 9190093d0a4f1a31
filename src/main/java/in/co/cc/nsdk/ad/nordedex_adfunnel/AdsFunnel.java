/*
 * Records an ad-mediation funnel as analytics events. Each event is a string map that is sent
 * through TDLogEvent, which adds user, lifetime-session and connection fields and logs everything
 * under one event name. adsSpotLogEvent logs an "opportunitycheck" and adsShowLogEvent logs an
 * "opportunityToShow". Each of these two builds its network field by asking isAdsReady whether
 * each listed network has an ad ready. A per-type state field lets through only one
 * opportunitycheck per show cycle. The static spotIndex numbers the checks and is shared by every
 * event.
 */
package in.co.cc.nsdk.ad.nordedex_adfunnel;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AdsFunnel.java
 * <p/>
 * Funnel to get opportunity and opportunityshown log event.
 */
public class AdsFunnel {

    /**
     * Created on the first getInstance call. Instances made through the public constructor keep
     * their own state fields and param map, but they share the static network maps and spotIndex.
     */
    private static AdsFunnel sInstance;
    /**
     * The type constants are instance fields, so code elsewhere reads them through an instance;
     * isAdsReady and adShownOnPriority read them through getInstance().
     */
    public final int TYPE_INTERSTITIAL = 0;
    public final int TYPE_VIDEO = 1;
    /**
     * Keyed by network name, and the value is the priority index as a decimal string. Setting the
     * same network again replaces its index.
     */
    public static HashMap<String, String> videoNetwork = new HashMap<>();
    public static HashMap<String, String> interstitialNetwork = new HashMap<>();
    /**
     * These are slot numbers in the three-slot ready arrays, and only the ADS_NETWORK slot is ever
     * written.
     */
    private final int ADS_NETWORK = 0;
    private final int PRIORITY = 1;
    private final int AVAILABLE = 2;
    /**
     * IDLE, OPPORTUNITY_CHECK and OPPORTUNITY_SHOWN are the values taken by INTERSTITIAL_STATE and
     * VIDEO_STATE.
     */
    private final int IDLE = -1;
    private final int OPPORTUNITY_CHECK = 0;
    private final int OPPORTUNITY_SHOWN = 1;
    public int REQUEST_INDEX = -1;
    private int INTERSTITIAL_STATE = IDLE;
    private int VIDEO_STATE = IDLE;
    /**
     * Only a logged opportunitycheck increments this, and it does so after logging. So if the
     * first check logs spot_index 0, a following opportunityToShow or opportunityShown logs 1.
     */
    private static int spotIndex = 0;
    /**
     * Reused by every logging method: it is cleared, filled and then extended by TDLogEvent, so
     * its contents last only until the next event.
     */
    private HashMap<String, String> param = new HashMap<>();
    /**
     * Holds the networks that have reported since the last firstRequest event, each mapped to its
     * index as a string.
     */
    private HashMap<String, String> firstRequest = new HashMap<>();


    public AdsFunnel() {
    }

    // To get Instance of AdsFunnel
    public static AdsFunnel getInstance() {
        if (sInstance == null) {
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

    /**
     * @param index        index of network priority
     * @param adsNetwork The ads network
     */
    public void setActiveVideoNetwork(int index, String adsNetwork) {
        // The index is stored as text, for example 2 becomes "2".
        videoNetwork.put(adsNetwork,index+"");
        MyLog("videoNetwork "+videoNetwork.get(adsNetwork));
    }

    /**
     * @param index        index of network priority
     * @param adsNetwork The ads network
     */
    public void setActiveInterstitialNetwork(int index, String adsNetwork) {
        interstitialNetwork.put(adsNetwork,index+"");
    }
    /*
    * to check firstlogrequest send or not
     */
    public boolean checkForFirstRequestSend(String network, int index) {
        boolean status = false;
        // Returns true only when the network is already recorded since the last flush. On first
        // sighting it is recorded and false is returned.
        if (!firstRequest.containsKey(network)) {
            firstRequest.put(network, index + "");
            // Logs once the number of distinct recorded networks reaches MediationManager's
            // activeVideoNetwork. With a value of 2, network A gives size 1 and nothing is logged.
            // B then gives size 2 and logs "A/B/" in HashMap order, and because the map is then
            // emptied, A would return false again.
            if (firstRequest.size() >= MediationManager.getInstance().activeVideoNetwork) {
                HashMap<String, String> TDParm = new HashMap<>();
                String networks = "";


                TDParm.put("action", "firstRequest");
                TDParm.put("ads_type", "video");
                Iterator<Map.Entry<String, String>> it = firstRequest.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = it.next();
                    networks += pair.getKey() + "/";
                    // Removing through the iterator empties firstRequest as it is read, which
                    // starts the next round.
                    it.remove(); // avoids a ConcurrentModificationException
                }
                TDParm.put("ads_network",networks);
                TDParm.put("user_id", NAZARASDK.Util.getUserId());
                TDParm.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber()+"");
                AdsFunnel.getInstance().TDLogEvent(TDParm);
            }
        } else {
            status = true;
        }
        return status;
    }

    /**
     * @param networkPriorities AdsNetwork name with priority level
     * @param adsType Ads type interstitial or video
     */
    public void adsSpotLogEvent(HashMap<String, String> networkPriorities, int adsType) {
        // To check init() method of MediationManager
        if (MediationManager.getInstance().checkMediationInit() && networkPriorities != null) {
            // Only one opportunitycheck is logged per ad type until adsShowLogEvent moves that
            // type's state to OPPORTUNITY_SHOWN. The starting value IDLE lets the first check
            // through. Any other adsType is never gated and is logged as "Video".
            if (adsType == TYPE_INTERSTITIAL) {

                if (INTERSTITIAL_STATE == OPPORTUNITY_CHECK) {
                    return;
                } else {
                    INTERSTITIAL_STATE = OPPORTUNITY_CHECK;
                }
            } else if (adsType == TYPE_VIDEO) {
                if (VIDEO_STATE == OPPORTUNITY_CHECK) {
                    return;
                } else {
                    VIDEO_STATE = OPPORTUNITY_CHECK;
                }
            }

            // log event for opportunitycheck
            String[] ready = {"", "", ""};
            // Each entry becomes "name/ready/priority//". For example, {"x":"1","y":"2"} with only
            // x ready gives "x/true/1//y/false/2//", in HashMap iteration order.
            Iterator<Map.Entry<String, String>> it = networkPriorities.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = it.next();

                // Readiness is queried live, so the string shows each network's state at the
                // moment of logging.
                ready[ADS_NETWORK] = ready[ADS_NETWORK]
                        + pair.getKey() + "/" + AdsFunnel.getInstance().isAdsReady(adsType, pair.getKey().toString()) + "/" + pair.getValue() + "//";

            }


            // Clearing drops keys such as Priorities and Available, which an earlier
            // adShownOnPriority call may have left in the shared map.
            param.clear();
            param.put("Ad Network", ready[ADS_NETWORK]);
            param.put("Action", "opportunitycheck");
            param.put("spot_index", spotIndex + "");
            if (adsType == TYPE_INTERSTITIAL) {
                param.put("Ad type", "Interstitial");
            } else {
                param.put("Ad type", "Video");
            }
            // The event carries the spot index before the increment below. A check that is gated
            // out returns early, so it neither logs nor advances the counter.
            AdsFunnel.getInstance().TDLogEvent(param);

            // spotIndex count
            spotIndex++;
        }
    }

    /**
     * @param networkPriorities AdsNetwork name with priority level
     * @param adsType Ads type interstitial or video
     */
    public void adsShowLogEvent(HashMap<String, String> networkPriorities, int adsType) {
        // Not gated. Every call logs, and setting the state to OPPORTUNITY_SHOWN lets the next
        // adsSpotLogEvent for that type log again.
        if (MediationManager.getInstance().checkMediationInit() && networkPriorities != null) {
            if (adsType == TYPE_INTERSTITIAL) {
                INTERSTITIAL_STATE = OPPORTUNITY_SHOWN;
            } else if (adsType == TYPE_VIDEO) {
                VIDEO_STATE = OPPORTUNITY_SHOWN;
            }

            // log event for show()
            String[] ready = {"", "", ""};
            Iterator<Map.Entry<String, String>> it = networkPriorities.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = it.next();
                ready[ADS_NETWORK] = ready[ADS_NETWORK] + pair.getKey() + "/" + AdsFunnel.getInstance().isAdsReady(adsType, pair.getKey().toString()) + "/" + pair.getValue() + "//";
            }


            // Builds the same fields as adsSpotLogEvent except the Action value, and does not
            // advance spotIndex.
            param.clear();
            param.put("Ad Network", ready[ADS_NETWORK]);
            param.put("Action", "opportunityToShow");
            param.put("spot_index", spotIndex + "");
            // Any type other than interstitial is labelled Video here.
            if (adsType == TYPE_INTERSTITIAL) {
                param.put("Ad type", "Interstitial");
            } else {
                param.put("Ad type", "Video");
            }
            AdsFunnel.getInstance().TDLogEvent(param);
        }

    }

    /**
     * Logs that an ad was shown from the given network.
     * @param adsNetwork
     * @param priority
     * @param adsType
     */
    public void adShownOnPriority(String adsNetwork, String priority, int adsType) {
        // Unlike the two methods above, this one logs without checking mediation init.
        param.clear();
        param.put("Ad Network", adsNetwork);
        param.put("Action", "opportunityShown");
        param.put("Priorities", priority);
        param.put("Available", "true");
        param.put("spot_index", spotIndex + "");
        // A type matching neither constant leaves out the "Ad type" key entirely.
        if (adsType == TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
        } else if (adsType == getInstance().TYPE_VIDEO) {
            param.put("Ad type", "Video");
        }
        AdsFunnel.getInstance().TDLogEvent(param);
    }


    /**
     * To get isAdsReade of specificNetwork
     *
     * @param adsType Ads type interstitial or video
     * @param adsNetworkName The ads ads network
     * @return Network isAdsReady
     */
    private boolean isAdsReady(int adsType, String adsNetworkName) {
        // Works in two steps: the network name is turned into a case number, and the case number
        // chooses which readiness call to make. The interstitial and video tables number names
        // differently, so the same name can map to different numbers in each. A name missing from
        // a table leaves -1, matches no case, and returns false.
        int int_case = -1;
        boolean available = false;

        // Interstitial readiness is read with isAdReady, while the video branch below uses
        // isVideoAvailable.
        if (adsType == AdsFunnel.getInstance().TYPE_INTERSTITIAL) {
            switch (adsNetworkName) {
                case "zaprads":
                    int_case = 1;
                    break;
                case "ironsrc":
                    int_case = 2;
                    break;
                case "pokkt":
                    int_case = 0;
                    break;
                case "admob":
                    int_case = 3;
                    break;
                case "mobvista":
                    int_case = 4;
                    break;
                case "dfp_ads":
                    int_case = 5;
                    break;
                case "dfp_cp":
                    int_case = 6;
                    break;
                case "dfp_html":
                    int_case = 7;
                    break;
                case "appnext":
                    int_case = 8;
                    break;
                case "startapp":
                    int_case = 9;
                    break;

            }
            switch (int_case) {
                case 0:
                    available = NAZARASDK.Mediation.PokktAd.isAdReady();
                    break;
                case 1:
                    available = NAZARASDK.Mediation.ZaprAds.isAdReady();
                    break;
                case 2:
                    available = NAZARASDK.Mediation.IronsrcAds.isAdReady();
                    break;
                case 3:
                    available = NAZARASDK.Mediation.AdMob.isAdReady();
                    break;
                case 4:
                    available = NAZARASDK.Mediation.MobVistaAd.isAdReady();
                    break;
                case 5:
                    available = NAZARASDK.Mediation.DFPAds.isAdReady();
                    break;
                case 6:
                    available = NAZARASDK.Mediation.DFPCrosspromo.isAdReady();
                    break;
                case 7:
                    available = NAZARASDK.Mediation.DFPHTML.isAdReady();
                    break;
                case 8:
                    available = NAZARASDK.Mediation.AppNext.isAdReady();
                    break;
                case 9:
                    available = NAZARASDK.Mediation.StartApp.isAdReady();
                    break;

            }
        } else if (adsType == AdsFunnel.getInstance().TYPE_VIDEO) {
            // The video table accepts some names the interstitial table does not, and the reverse.
            // A name listed for only one type reports false for the other.
            switch (adsNetworkName) {
                case "zaprads":
                    int_case = 1;
                    break;
                case "ironsrc":
                    int_case = 2;
                    break;
                case "pokkt":
                    int_case = 0;
                    break;
                case "admob":
                    int_case = 3;
                    break;
                case "mobvista":
                    int_case = 6;
                    break;
                case "zedo":
                    int_case = 5;
                    break;
                case "appnext":
                    int_case = 4;
                    break;
                case "startapp":
                    int_case = 7;
                    break;
                case "unityads":
                    int_case = 8;
                    break;
                case "dfp":
                    int_case = 9;
                    break;

            }
            switch (int_case) {
                case 0:
                    available = NAZARASDK.Mediation.PokktAd.isVideoAvailable();
                    break;
                case 1:
                    available = NAZARASDK.Mediation.ZaprAds.isVideoAvailable();
                    break;
                case 2:
                    available = NAZARASDK.Mediation.IronsrcAds.isVideoAvailable();
                    break;
                case 3:
                    available = NAZARASDK.Mediation.AdMob.isVideoAvailable();
                    break;
                case 4:
                    available = NAZARASDK.Mediation.AppNext.isVideoAvailable();
                    break;
                case 5:
                    available = NAZARASDK.Mediation.Zedo.isVideoAvailable();
                    break;
                case 6:
                    available = NAZARASDK.Mediation.MobVistaAd.isVideoAvailable();
                    break;
                case 7:
                    available = NAZARASDK.Mediation.StartApp.isVideoAvailable();
                    break;
                case 8:
                    available = NAZARASDK.Mediation.UnityAd.isVideoAvailable();
                    break;
                case 9:
                    available = NAZARASDK.Mediation.DFPVideo.isVideoAvailable();
                    break;

            }
        }
        // Also false when adsType is neither constant, because neither branch runs.
        return available;
    }

    private void MyLog(String msg) {
        // Every message is logged at error level under the tag "AdsFunnel".
        Log.e("AdsFunnel", msg);
    }

    /**
     * Adds user, session and connection info and logs the funnel event
     * @param TDParm parameters
     */
    public void TDLogEvent(HashMap<String, String> TDParm) {
        // A null map is ignored. Otherwise the caller's map is changed in place, so param and
        // TDParm keep the added keys afterwards.
        if (TDParm != null) {
            TDParm.put("user_id", NAZARASDK.Util.getUserId());
            TDParm.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber()+"");
            // Connection status is read at logging time, not when the event was built.
            if (NAZARASDK.Util.isOnline()){
                TDParm.put("connection", "online");
            }else {
                TDParm.put("connection", "offline");
            }

            // All funnel events share this one event name and are told apart by their action
            // field.
            NAZARASDK.Analytics.TDLogEvent("nordedex_ads_funnel",TDParm);
        }
    }
}
