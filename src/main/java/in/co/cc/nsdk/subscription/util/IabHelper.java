package in.co.cc.nsdk.subscription.util;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import in.co.cc.nsdk.subscription.SubscriptionBase;

import org.json.JSONException;

/** Opens the billing service's buy screen and reads the purchase from the screen's result. */
public class IabHelper {
    private int mRequestCode;
    private String mSku;
    private SubscriptionBase.SubscriptionFinishedListener mListener;

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               SubscriptionBase.SubscriptionFinishedListener listener) {
        mRequestCode = requestCode;
        mSku = sku;
        mListener = listener;
        activity.startActivityForResult(BillingService.getBuyIntent(activity.getPackageName(), sku, "subs"), requestCode);
    }

    /**
     * Returns false when no purchase of this request code is pending. The listener hears only of
     * a purchase of the requested SKU that the billing service reports as paid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mListener == null) {
            return false;
        }
        SubscriptionBase.SubscriptionFinishedListener listener = mListener;
        mListener = null;
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(BillingService.RESPONSE_CODE, -1) == BillingService.RESULT_OK) {
            try {
                Purchase purchase = new Purchase(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA));
                if (purchase.getSku().equals(mSku)) {
                    listener.onSuccess(purchase);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void dispose() {
        mListener = null;
    }
}
