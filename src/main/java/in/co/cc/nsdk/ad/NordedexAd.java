/*
 * Abstract base for one ad. Each instance gets a random UUID string as its fixed internal id and
 * starts with type UNKNOWN, while its public fields hold its config, host activity name, readiness
 * and view.
 */
package in.co.cc.nsdk.ad;

import android.view.View;

import in.co.cc.nsdk.model.appconfig.AdMeta;

import java.util.UUID;

/**
 * Class providing an interface for advertisements.
 */
public abstract class NordedexAd {
    protected static int RETRY_TIMEOUT = 10;

    private final String internalId;            // generated unique id



    /**
     * Integer slot codes from 0 to 3, kept as constants rather than an enum.
     */
    public static class AdTiming {
        public static final int START = 0;
        public static final int MIDDLE = 1;
        public static final int END = 2;
        public static final int INCENT_VIDEO = 3;
    }

    public static enum AdMediator { VSERVE, ADMOB, OTHER, UNKNOWN }


    public static enum Type { BANNER, INTERSTITIAL, UNKNOWN }

    public AdMeta adMeta;
    public String activityName;
    public Type type;       // banner, interstitial
    /**
     * Stays false until a subclass or caller sets it.
     */
    public boolean adReady = false;
    public View adView = null;
    public static enum Incentive{sequential,pokkt,unityads,zaprads,ironsrc,admob,mobvista,dfp,dfp_ads,dfp_cp,dfp_html,appnext,fyber,ampiri,zedo,youappi,startapp}

    public NordedexAd() {
        this.type = Type.UNKNOWN;
        this.internalId = UUID.randomUUID().toString();
    }
}
