/*
 * Receives FCM registration token refreshes. When a token is available, it stores the token in the
 * SDK, subscribes the device to the "everyone-android" topic, and passes the token to the SDK's
 * token listener.
 */
package in.co.cc.nsdk.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import in.co.cc.nsdk.NAZARASDK;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = "MyFirebaseIIDService";

  @Override
  public void onTokenRefresh() {

    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.v(TAG, "Refreshed token: " + refreshedToken);
    Log.e(TAG, "******************************** Entering onTokenRefresh() *********************************");
    if(refreshedToken != null) {
      // The steps run in order inside one try. If storing or subscribing throws, the listener is
      // not notified, and the error is only printed.
      try {
        NAZARASDK.FirebaseNSDK.setFCMTokenId(refreshedToken);
        FirebaseMessaging.getInstance().subscribeToTopic("everyone-android");
        Log.e(TAG, "************* Successfully subscribed to Topic *********************");
        NAZARASDK.FirebaseNSDK.getFCMTokenListener().onFCMTokenRefreshed(refreshedToken);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }
  @SuppressWarnings("unused")
  private void sendRegistrationToServer(final String token) {
    Log.e(TAG, "^^^^^^^^^^^^^^^^^^ Entering sendRegistrationToServer() ^^^^^^^^^^^^^^^^^^^^^^^");
    if(token != null && token.length() > 0){

    }
    else
    {
      Log.e(TAG, "--------- FCM token null --------------- ");
    }

  }

}
