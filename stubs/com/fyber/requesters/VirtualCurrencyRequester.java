/* Stand-in for the Fyber currency requester: request answers the coins earn() added since the last request (or onError). */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
    private static double earned;
    private static int transactions;
    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) { this.callback = callback; }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) { return new VirtualCurrencyRequester(callback); }

    /** Test switch: the user earned these coins on the offer wall. */
    public static void earn(double coins) {
        earned += coins;
        transactions++;
    }

    public void request(Context context) {
        boolean fail = Fyber.failNextRequest;
        Fyber.failNextRequest = false;
        double delta = earned;
        earned = 0;
        String tx = "tx" + transactions;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) callback.onError(new VirtualCurrencyErrorResponse("request failed"));
            else callback.onSuccess(new VirtualCurrencyResponse(delta, tx));
        });
    }
}
