/*
 * Wraps the Fyber offer wall as one shared instance whose state lives on sInstance. enable stores
 * the app key, token and debug flags. init starts Fyber for the current user and calls checkOffer,
 * which requests an offer wall and creates the currency requester. The offer callback records
 * whether an offer wall intent is ready, and showOfferwall launches it for a result.
 * onActivityResult then asks for the currency earned, keeps the delta and a running total in
 * default SharedPreferences and hands the delta to the FyberObserver. Outcomes are reported as
 * analytics events through sendFyberEvent and TDLogEvent. The call order is enable, init,
 * showOfferwall, then the host activity forwarding onActivityResult.
 */
package in.co.cc.nsdk.fyber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.network.observers.FyberObserver;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;

public class FyberManager
{
    /**
     * Passed to startActivityForResult in showOfferwall and matched in onActivityResult; the coin
     * query runs only if the host activity forwards its result with this code.
     */
    protected static final int OFFER_WALL_REQUEST_CODE = 1234;
    private static FyberManager sInstance=null;
    private String TAG = "Fyber";
    private OfferWallRequester mOfferWallRequester;
    private VirtualCurrencyRequester mVirtualCurrencyRequester;
    private double totalCoins,deltaOfCoins;
    /**
     * Written by the offer callbacks and read by the isOfferAvailable() method; it is static, so
     * every reference shares one flag.
     */
    public static boolean isOfferAvailable=false;
    private Activity mActivity;
    /**
     * The offer wall intent from the last onAdAvailable; openOfferWall returns it, and it stays
     * null until an offer has been available.
     */
    private static Intent callBackIntent;
    private FyberGetCoinsCallback mGetCoinsListener;
    private ProgressDialog pDialog;
    /**
     * Must be set before sendFyberEvent(ACTION_ERROR, ...), which copies it into the "error_msg"
     * parameter; each error path below sets it first.
     */
    private String ERROR_STR=null;
    private  FyberCallback fyberCallback=null;
    /**
     * Assigned only in init and read by onActivityResult's listener and the coin getters, so those
     * need init to have run.
     */
    SharedPreferences sharedPreferences=null;
    SharedPreferences.Editor editor;
    private String key=null,key1=null;
    private boolean debug = false;
    private boolean sdk_debug=false;
    private FyberObserver fyberObserver;

    private RequestCallback requestCallback = new RequestCallback()
    {

        @Override
        public void onAdAvailable(final Intent callBack)
        {
            // The flag and intent are set before any listener is told, so a listener that calls
            // showOfferwall right away finds the flag already set.
            isOfferAvailable=true;
            callBackIntent=callBack;

            if (sInstance.fyberCallback != null) {
                sInstance.fyberCallback.onAdAvailable();
            }
            sInstance.sendFyberEvent(ACTION_OFFER_AVAILABLE,null);
        }

        @Override
        public void onAdNotAvailable(final AdFormat adFormat)
        {
            isOfferAvailable=false;
            if (sInstance.fyberCallback != null) {
                sInstance.fyberCallback.onAdNotAvailable(adFormat.toString());
            }
            sInstance.ERROR_STR="Ad Not Available";
            sInstance.sendFyberEvent(ACTION_ERROR,null);
        }

        @Override
        public void onRequestError(final RequestError error)
        {
            isOfferAvailable=false;
            if (sInstance.fyberCallback != null) {
                sInstance.fyberCallback.onRequestError(error.getDescription());
            }
            sInstance.ERROR_STR="RequestError "+error.getDescription();
            sInstance.sendFyberEvent(ACTION_ERROR,null);
        }
    };
    /**
     * Receives the result of getCoinsEarned; each branch calls mGetCoinsListener, which
     * getCoinsEarned assigns.
     */
    private VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {
        @Override
        public void onError(final VirtualCurrencyErrorResponse error)
        {
            sInstance.mGetCoinsListener.onError(error.getErrorMessage());
            sInstance.ERROR_STR="VirtualCurrencyErrorResponse "+error.getErrorMessage();
            sInstance.sendFyberEvent(ACTION_ERROR,null);
            MyLog( "VCS error received - " + error.getErrorMessage());
        }

        @Override
        public void onSuccess(final VirtualCurrencyResponse response)
        {
            sInstance.deltaOfCoins=response.getDeltaOfCoins();
            sInstance.mGetCoinsListener.onCoinsReceived(sInstance.deltaOfCoins);

            HashMap<String,String> successParam=new HashMap<>();
            successParam.put("currency_id",response.getCurrencyId());
            successParam.put("currency_name",response.getCurrencyName());
            successParam.put("delta_coins",response.getDeltaOfCoins()+"");
            successParam.put("latest_transaction_id",response.getLatestTransactionId());

            // A positive delta reports OFFERWALL_GRATIFY and zero or less reports
            // OFFERWALL_COMPLETE. For example, a delta of 5.0 is sent as gratify with delta_coins
            // "5.0", and a delta of 0.0 is sent as complete.
            if (response!=null&&response.getDeltaOfCoins()>0)
                sInstance.sendFyberEvent(ACTION_GRATIFY,successParam);
            else sInstance.sendFyberEvent(ACTION_COMPLETE,successParam);

            MyLog("onSuccess() called with: virtualCurrencyResponse :: deltaOfCoins = [" + sInstance.deltaOfCoins + "]" +
                                "latestTransactionId = [" + response.getLatestTransactionId() + "]");
        }

        @Override
        public void onRequestError(RequestError error)
        {
            sInstance.mGetCoinsListener.onError(error.getDescription());
            sInstance.ERROR_STR="VCConRequestError "+error.getDescription();
            sInstance.sendFyberEvent(ACTION_ERROR,null);
            MyLog("request error: " + error.getDescription());
        }
    };

    public static FyberManager getInstance(){

        if(sInstance == null) {
            sInstance = new FyberManager();
        }
        return sInstance;
    }

    /**
     * Does nothing unless enable has set a key. It resets availability, starts Fyber with the
     * stored key, the user id and key1 as token, then requests an offer. Any exception is caught
     * and logged, so a failed init may leave the preferences unset.
     */
    public void init(Activity a){
        try {
            if (!isEnabled()) {
                MyLog("Fyber not initialised");
                return;
            }

            sInstance.mActivity = a;
            sInstance.isOfferAvailable=false;
            // debug comes from enable, so enable must run before init for this logging setting to
            // apply.
            FyberLogger.enableLogging(sInstance.debug);

            Fyber.with(sInstance.key, mActivity)
                    .withUserId(NAZARASDK.Util.getUserId())
                    .withSecurityToken(sInstance.key1)
                    .start();

            sInstance.checkOffer();

            sInstance.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sInstance.mActivity);
            sInstance.editor = sInstance.sharedPreferences.edit();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("Fyber","Unity init exc "+e.toString());
        }
    }


    /**
     * Each call replaces both requesters. The offer request is asynchronous and answers through
     * requestCallback, and getCoinsEarned depends on the currency requester created here.
     */
    public void checkOffer(){
        sInstance.mOfferWallRequester = OfferWallRequester.create(sInstance.requestCallback);
        sInstance.mOfferWallRequester.closeOnRedirect(false);
        sInstance.mOfferWallRequester.request(sInstance.mActivity);

        sInstance.mVirtualCurrencyRequester=VirtualCurrencyRequester.create(sInstance.virtualCurrencyCallback);
    }

    public Intent openOfferWall(){
        return FyberManager.sInstance.callBackIntent;
    }

    /**
     * Runs only for OFFER_WALL_REQUEST_CODE, after init has set an activity, and while online;
     * otherwise no coin query and no closed event are sent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == FyberManager.OFFER_WALL_REQUEST_CODE &&
                FyberManager.sInstance!=null&&FyberManager.sInstance.mActivity!=null&&
                NetworkUtil.isConnected(FyberManager.sInstance.mActivity))
        {
            sInstance.showProgressDialog();
            sInstance.sendFyberEvent(ACTION_CLOSED,null);
            sInstance.getCoinsEarned(new FyberGetCoinsCallback() {
                @Override
                public void onCoinsReceived(double energy) {
                    sInstance.dismissProgressDialog();
                    deltaOfCoins=energy;
                    MyLog("Total energy for now is : " + energy);
                    // totalCoins adds the delta to the stored total, so a restart keeps it; it is
                    // stored as a string.
                    totalCoins=Double.parseDouble(sharedPreferences.getString("FYBER_TOTAL_COINS","0"))+deltaOfCoins;

                    // Example: with "10.0" stored as the total and an energy of 5.0, the total
                    // becomes 15.0 and is saved as "15.0", with "5.0" saved as the delta.
                    editor.putString("FYBER_DELTA_COINS",""+energy);
                    editor.putString("FYBER_TOTAL_COINS",""+totalCoins);
                    editor.apply();

                    // The cast truncates, so a delta of 2.7 reaches the observer as 2;
                    // fyberObserver is the one passed to the last showOfferwall call.
                    sInstance.fyberObserver.onFyberCoinsReceived((int) deltaOfCoins);
                }

              @Override
              public void onError(String errorMessage) {
                    sInstance.fyberObserver.onFyberError(errorMessage);
                    sInstance.dismissProgressDialog();
              }
          });
        }
    }

    /**
     * Issues the currency request, then stores the listener that virtualCurrencyCallback will
     * call; checkOffer must already have created the requester.
     */
    public void getCoinsEarned(FyberGetCoinsCallback listener)
    {
        sInstance.mVirtualCurrencyRequester.request(sInstance.mActivity);
        sInstance.mGetCoinsListener = listener;
    }


    /**
     * Keeps at most one dialog in pDialog: nothing is shown while one exists or once the activity
     * is finishing.
     */
    public void showProgressDialog()
    {
        if (!sInstance.mActivity.isFinishing()) {
            if (sInstance.pDialog == null) {
                sInstance.pDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
                sInstance.pDialog.setMessage("Loading. Please wait...");
                sInstance.pDialog.setIndeterminate(false);
                sInstance.pDialog.setCancelable(false);
                sInstance.pDialog.show();
            }
        }
    }

    /**
     * Clearing pDialog lets the next showProgressDialog create a new dialog; while the activity is
     * finishing, nothing is dismissed or cleared.
     */
    public void dismissProgressDialog()
    {
        if (!sInstance.mActivity.isFinishing()) {
            if (sInstance.pDialog != null && sInstance.pDialog.isShowing()) {
                sInstance.pDialog.dismiss();
                sInstance.pDialog = null;
            }
        }
    }


    /**
     * Returns false when disabled or before init has set an activity; otherwise it returns the
     * flag set by the last offer callback.
     */
    public boolean isOfferAvailable(){
        boolean isAdReadyToShow = false;
        if (!isEnabled()) {
            MyLog("Fyber not initialised");
        }else if(mActivity==null){
            MyLog("Fyber isAdReadyToShow failed");
        } else {
            MyLog("isAdReadyTOoShow ===== " + " isAdReadyToShow " + sInstance.isOfferAvailable );
            isAdReadyToShow = sInstance.isOfferAvailable;
        }
        return isAdReadyToShow;
    }

    /**
     * The observer is stored even when no offer is ready. The offer wall starts on the UI thread
     * only when isOfferAvailable() is true, and the open event is sent after the launch.
     */
    public void showOfferwall(FyberObserver fyberObserver)
    {
        if (!isEnabled()) {
            MyLog("Fyber not initialised");
        } else {
            if (sInstance.mActivity != null) {
                this.fyberObserver = fyberObserver;
                if (sInstance.isOfferAvailable()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Intent callBack = sInstance.openOfferWall();
                            sInstance.mActivity.startActivityForResult(callBack, OFFER_WALL_REQUEST_CODE);
                            sInstance.sendFyberEvent(ACTION_OFFER_OPEN, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Parses the stored string and truncates: "5.7" gives 5, and text that does not parse gives 0.
     * Needs init, since sharedPreferences is assigned there.
     */
    public int getDeltaCoins(){

        String deltaCoins = sInstance.sharedPreferences.getString("FYBER_DELTA_COINS","0");
        int coins=0;
        try{
            coins=(int)Double.parseDouble(deltaCoins);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return coins;
    }

    public int getTotalCoins(){

        String totalCoins = sInstance.sharedPreferences.getString("FYBER_TOTAL_COINS","0");
        int coins=0;
        try{
            coins=(int)Double.parseDouble(totalCoins);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return coins;
    }

    /**
     * A non-null key is what marks the manager enabled. key1 becomes the security token, and
     * sdk_debug gates MyLog.
     */
    public void enable(String key, String key1, boolean debug, boolean sdk_debug) {
        Log.e("Fyber","Unity enable "+key+" debug "+debug+" "+sdk_debug);
        this.key = key;
        this.key1 = key1;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Only the key is cleared, which makes isEnabled false; the token, flags and any started offer
     * state are kept.
     */
    public void disable()
    {
        key = null;
    }

    public boolean isEnabled()
    {
        return key != null;
    }

    /**
     * Logs at error level only when sdk_debug was enabled on the shared instance.
     */
    public void MyLog(String message) {
        if(FyberManager.sInstance!=null&&FyberManager.sInstance.sdk_debug){
        Log.e(TAG, message);
        }
    }

    public void onResume() {
        if (!isEnabled()) {
            MyLog("Fyber not initialised");
            return;
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Fyber not initialised");
            return;
        }
    }

    private final int ACTION_OFFER_AVAILABLE=0,
                    ACTION_OFFER_OPEN=1,
                    ACTION_OFFER_CLICKED=2,
                    ACTION_CLOSED=3,
                    ACTION_ERROR=4,
                    ACTION_GRATIFY=5,
                    ACTION_COMPLETE=6;

    /**
     * Builds the analytics parameters: a null map becomes an empty one, then the action's name is
     * added. For example, ACTION_CLOSED with null gives {action=OFFERWALL_CLOSED}, which
     * TDLogEvent then extends with user_id and connection. A code outside 0 to 6 adds no action
     * key.
     */
    public void sendFyberEvent(int action, HashMap<String,String> param){

        if(param==null)
            param=new HashMap<>();

        switch (action){
            case ACTION_OFFER_AVAILABLE: {
                param.put("action","OFFERWALL_AVAILABLE");
                break;
            }
            case ACTION_OFFER_OPEN: {
                param.put("action","OFFERWALL_OPEN");
                break;
            }
            case ACTION_OFFER_CLICKED: {
                param.put("action","OFFERWALL_CLICKED");
                break;
            }
            case ACTION_CLOSED: {
                param.put("action","OFFERWALL_CLOSED");
                break;
            }
            case ACTION_ERROR: {
                param.put("action","OFFERWALL_ERROR");
                param.put("error_msg",ERROR_STR);
                break;
            }
            case ACTION_GRATIFY: {
                param.put("action","OFFERWALL_GRATIFY");
                break;
            }
            case ACTION_COMPLETE: {
                param.put("action","OFFERWALL_COMPLETE");
                break;
            }
        }

        MyLog("Unity send Fyber "+action);

        sInstance.TDLogEvent(param);
    }

    /**
     * Adds user_id and a connection value, "online" when the stored activity's network is
     * connected and "offline" otherwise, then logs the map as event "fyber_offerwall". A null map
     * sends nothing.
     */
    public void TDLogEvent(HashMap<String, String> param){
        if(param!=null) {
            param.put("user_id",NAZARASDK.Util.getUserId());
            if(FyberManager.sInstance != null && NetworkUtil.isConnected(FyberManager.sInstance.mActivity)) {
                param.put("connection", "online");
            } else {
                param.put("connection", "offline");
            }
            NAZARASDK.Analytics.TDLogEvent("fyber_offerwall", param);
        }
    }
}
