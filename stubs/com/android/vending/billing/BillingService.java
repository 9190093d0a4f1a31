/* Stand-in for the Play Store billing service: its buy screen answers "not purchased" (user cancelled) unless a test sets paid. */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE", INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;
    /** Set only by a test's own call: the next purchase is paid. */
    public static boolean paid = false;

    public static Intent getBuyIntent(String packageName, String sku, String type) {
        return new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("type", type);
    }

    /** What the buy screen opened with buyIntent returns to onActivityResult. */
    public static ActivityResult answer(Intent buyIntent) throws JSONException {
        if (!paid) {
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED));
        }
        paid = false;
        long now = System.currentTimeMillis();
        JSONObject purchase = new JSONObject().put("orderId", "GPA.stand-in." + now)
                .put("packageName", buyIntent.getStringExtra("packageName")).put("productId", buyIntent.getStringExtra("sku"))
                .put("purchaseTime", now).put("purchaseState", 0).put("developerPayload", "")
                .put("purchaseToken", "token." + now).put("autoRenewing", true);
        return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, RESULT_OK)
                .putExtra(INAPP_PURCHASE_DATA, purchase.toString()));
    }
}
