/*
 * Holds Firebase handles for the whole process: analytics, auth with an optional listener, and the
 * observer for FCM tokens. The token itself is persisted in the "nsdk_firebase" preferences.
 * initFireBaseAnalytics must run before logFirebaseEvent, and initFireBaseAuth must run before the
 * listener methods, because those use the stored handles. The auth listener copies each signed-in
 * uid into SPManager.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import in.co.cc.nsdk.fcm.FCMTokenObserver;

/**
 * Holds the Firebase handles the SDK uses: analytics, auth, the FCM token and its observer.
 */
public class FirebaseManager {
    /**
     * Static and public, so every instance shares this handle. It stays null until
     * initFireBaseAnalytics runs.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseManager sInstance;
    private static FCMTokenObserver mFCMListener;
    private Context mContext;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    public static FirebaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseManager();
        }
        return sInstance;
    }

    /** Persists the FCM token. */
    public static void setFirebaseInstanceId(Context c, String token) {
        // commit writes synchronously, so the token is already on disk when this returns.
        c.getSharedPreferences("nsdk_firebase", Context.MODE_PRIVATE).edit().putString("fcm_token", token).commit();
    }

    /** The stored FCM token, or null when none was received yet. */
    public static String getFirebaseInstanceId(Context c) {
        return c.getSharedPreferences("nsdk_firebase", Context.MODE_PRIVATE).getString("fcm_token", null);
    }

    public static FCMTokenObserver getmFCMListener() {
        return mFCMListener;
    }

    public void initFirebasePush(FCMTokenObserver observer) {
        mFCMListener = observer;
    }

    public void setCurrentFCMToken(String token) {
    }

    public void initFireBaseAnalytics(Context c) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    public void logFirebaseEvent(String eventName, Bundle bundle) {
        // Throws NullPointerException if initFireBaseAnalytics has not run.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /** Uses the default Firebase app (set up by FirebaseApp.initializeApp); appName is not needed. */
    public void initFireBaseAuth(Context c, String appName) {
        mContext = c;
        mAuth = FirebaseAuth.getInstance();
    }

    public FirebaseAuth getFirebaseAuthInstance() {
        return mAuth;
    }

    /** The signed-in user's uid, or null. */
    public String getFirebaseUserId() {
        // Null when auth has not been initialised or when nobody is signed in.
        FirebaseUser user = mAuth == null ? null : mAuth.getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /** Stores the uid of each sign-in for SPManager.getFirebaseAuthId. */
    public void addAuthStateListener() {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                FirebaseUser user = auth.getCurrentUser();
                // A sign-out arrives with a null user and leaves the last stored uid in place.
                if (user != null) {
                    SPManager.getInstance(mContext).setFirebaseAuthId(user.getUid());
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    public void removeAuthStateListener() {
        if (mAuthListener != null) {
            // The guard skips removal when addAuthStateListener never ran. mAuth must still be
            // set.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
