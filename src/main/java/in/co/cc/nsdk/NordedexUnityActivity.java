/*
 * Extends the Unity player activity so that each lifecycle step, activity result and permission
 * result it receives is also forwarded to NAZARASDK. The SDK's analytics session is opened in
 * onStart and closed in onStop, so it spans the time the activity is started.
 */
package in.co.cc.nsdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import in.co.cc.nsdk.utils.NLog;

public class NordedexUnityActivity extends UnityPlayerActivity {

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopSession in onStop; both calls pass this activity.
		NAZARASDK.Analytics.startSession(this);
	}

	@Override
	protected void onStop() {
		// The session is closed before the base stop runs, mirroring onStart, which opens it only
		// after the base start.
		NAZARASDK.Analytics.stopSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NAZARASDK.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NAZARASDK.onResume(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NAZARASDK.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		NAZARASDK.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.i("NordedexUnityActivity onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
		// The SDK sees the result before the Unity base class does.
		NAZARASDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Receive callback for permission request to Android
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		NLog.i("NordedexUnityActivity onRequestPermissionsResult requestCode " + requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Here the order is reversed: the base class handles the permission result first, then the
		// SDK gets it along with this activity.
		NAZARASDK.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
