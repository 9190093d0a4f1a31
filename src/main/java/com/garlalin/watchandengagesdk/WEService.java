/*
 * Runs an ad SDK's background work in response to intent actions. "CycleRequestor" fetches an ad
 * on an AsyncTask, "showAd" launches the ad activity, and "FireUrl" sends queued tracker URLs. A
 * one-minute repeating alarm set in onCreate sends "FireUrl". State is shared through static
 * fields of DefaultManager, the "ZWE" and publisher SharedPreferences files, and the AdLoader
 * status, which decides which actions proceed. Results reach the host through
 * ZedoWatchAndEngage.onAdLoaded or onError, and a daily shown-ad counter is checked against
 * deviceCap, where -1 means no cap.
 */
package com.garlalin.watchandengagesdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.AdLoader.STATUS;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.utils.MyLocation;
import com.garlalin.watchandengagesdk.utils.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WEService extends Service {
	AlarmManager alarmManager;
	/**
	 * Passed as the varargs array when the load task runs on the thread pool; cycleRequester
	 * ignores its parameters, so a null array is enough.
	 */
	private static Void[] noParams = null;
	private AdLoader adLoader = null;
	/**
	 * Static so it is shared by every start command; it makes the context and preference setup in
	 * onStartCommand run once per service instance.
	 */
	static boolean run = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Reset on each creation so a service the system rebuilds sets DefaultManager's context
		// and preferences up again on its first start command.
		run=false;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Repeating trigger that fires pending tracker URLs every minute
		Intent intent = new Intent(getApplicationContext(), WEService.class);
		intent.setAction("FireUrl");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every creation,
		// so setRepeating replaces the earlier alarm instead of adding a second one.
		PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device; the first FireUrl comes 2000 ms after creation, then one
		// every 60000 ms.
		alarmManager.setRepeating(AlarmManager.RTC,System.currentTimeMillis() + 2000, 60000L,pintent);
			// Copies the in-memory Wi-Fi and mobile buffer sizes into the request preferences;
			// commit writes them synchronously before location work starts.
			SharedPreferences requestPrefs = getApplicationContext().getSharedPreferences("com.garlalin.preference.request", Context.MODE_PRIVATE);
			SharedPreferences.Editor localStoreUpdaterReqPref = requestPrefs.edit();
			localStoreUpdaterReqPref.putInt("WifiBuffer", DefaultManager.WifiBuffer);
			localStoreUpdaterReqPref.putInt("DataBuffer", DefaultManager.DataBuffer);
			localStoreUpdaterReqPref.commit();
			//location fetching
			try
			{
				// Either the coarse or the fine location permission is enough to ask for a fix.
				if ((isPermissionGranted(getApplicationContext(),"android.permission.ACCESS_COARSE_LOCATION")) || 
					(isPermissionGranted(getApplicationContext(),"android.permission.ACCESS_FINE_LOCATION"))) {
					MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
						@Override
						public void gotLocation(Location location) {
						  // A null fix is dropped, leaving whatever location DefaultManager
						  // already holds.
						  if (location != null) {
						  	Log.d("ZWE_SDK","LAT " + location.getLatitude() + ", LON " + location.getLongitude());
						  	Log.d("ZWE_SDK","Location time " + location.getTime());
						  	DefaultManager.setCurrentLocation(getApplicationContext(), location);
						  }
						}
					};

					MyLocation myLocation = new MyLocation();
	                myLocation.getLocation(this, locationResult);
		        } else {
		            Log.d("ZWE_SDK","No permission to access location apis");
		        }
			}
			catch (Exception e) {
		        Log.i("ZWE_SDK","Location Fetching --> Failed: " + e.getMessage());
		    }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// run is set before the setup calls, so if they throw, the catch retries the preference
		// setup once and later starts do not retry it.
		try{
			if(!run){
				run = true;
				DefaultManager.applicationContext = getApplicationContext();
				PreferenceLoader.initPreferences(getApplicationContext());
				Log.d("ZWE_SDK", "Run WE executed - TRUE");
			}
		}catch(Exception ex){
			Log.i("ZWE_SDK", "WEService Class: Problem with Context. Fixing it!" + ex.getMessage());
			PreferenceLoader.initPreferences(getApplicationContext());
		}
		Log.i("ZWE_SDK", "For Ad Fetcher : DefaultManager.tagURL - " + DefaultManager.tagURL);
	// The loader is looked up again on each start with the current tag URL; the field is also read
	// by the cycleRequester task.
	adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext());
	// After a sticky restart the system may pass a null intent, and then only the setup above
	// runs.
	if(intent != null && intent.getAction() != null) {
	    Log.i("ZWE_SDK" , "intent.getAction() = " + intent.getAction());
		if (intent.getAction().equalsIgnoreCase("CycleRequestor")) {
			// A load is accepted only from these four states; the status moves to AD_LOADING at
			// once, so a second CycleRequestor arriving before the task ends falls to the ignore
			// branch.
			if (adLoader.getStatus().equals(STATUS.INITIALIZED) || adLoader.getStatus().equals(STATUS.NO_AD)
					|| adLoader.getStatus().equals(STATUS.AD_LOADED) || adLoader.getStatus().equals(STATUS.AD_DISPLAYED)) {
				adLoader.setStatus(STATUS.AD_LOADING);
				calc_epoch();
				SharedPreferences reseter = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
				SharedPreferences local_store_pub_pref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
				boolean completed = reseter.getBoolean("complete", false);
	            Log.d("ZWE_SDK", "WEService - Before Stats, completed = " + completed);
	            Log.d("ZWE_SDK", "WEService - Current Time " + System.currentTimeMillis()/1000/60 + " mins");
				SharedPreferences.Editor edit = reseter.edit();
	            
	            // With no stored date, the in-memory dateToday is compared instead, so a first run
	            // resets nothing if that field already holds today.
	            String storedDate = reseter.getString("date", DefaultManager.dateToday);
	            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
	            Log.d("ZWE_SDK", "WEService - storedDate = " + storedDate);
	            Log.d("ZWE_SDK", "WEService - currentDate = " + currentDate);
	            // Both sides use the yyyy-MM-dd form in the device time zone. A value stored on an
	            // earlier day differs, so the counter is reset to 0 in memory and in preferences.
	            if (storedDate.equalsIgnoreCase(currentDate)) {
					Log.d("ZWE_SDK", "WEService - Same date, not resetting adWatchCounter = " + DefaultManager.adWatchCounter);
	            } else {
					edit.putInt("adWatchCounter", 0);
					DefaultManager.adWatchCounter = 0;
	    			DefaultManager.dateToday = currentDate;
	            	edit.putString("date", DefaultManager.dateToday);
	            	// apply updates the in-memory preferences at once, so the read just below
	            	// already sees 0 after a reset.
	            	edit.apply();
					Log.d("ZWE_SDK", "WEService - Date changed, resetting adWatchCounter = " + DefaultManager.adWatchCounter);
	            }
				int totalPlayed = reseter.getInt("adWatchCounter", DefaultManager.adWatchCounter);
				int deviceCap = local_store_pub_pref.getInt("deviceCap",DefaultManager.deviceCap );
				// "complete" is written only by cycleRequester. Before the first load finishes,
				// the else-if branch below runs, which clears expired media and skips the cap
				// check.
				if (completed && !DefaultManager.isCycleRequestorRunning) {
					boolean capReached = false;
					Log.d("ZWE_SDK", "Total Played = " + totalPlayed + " : " + "DefaultManager.deviceCap = " + DefaultManager.deviceCap);
					// A cap of -1 disables the check. Here >= is used before any increment: with
					// cap 3 and 3 ads shown today, no new load starts.
					if(deviceCap != -1){
						if (totalPlayed >= deviceCap) {
							capReached = true;
						}else{
							capReached = false;
						}
					}
					if (capReached) {
						edit.putBoolean("complete", true);
						edit.apply();
						DefaultManager.resetVAST(getApplicationContext());
						DefaultManager.pauseMonitor = true;
						adLoader.setStatus(STATUS.NO_AD);
						ZedoWatchAndEngage.onError();
						} else {
							Log.d("ZWE_SDK", "Receiver_Class_WEService - " + "totalPlayed < deviceCap ");
							 Log.d("ZWE_SDK","NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext())); 
							// ConnectionType becomes 1 on Wi-Fi and 2 on mobile or any other
							// connected network.
							if (NetworkUtil.isConnected(getApplicationContext())) { 
									if(NetworkUtil.isConnectedWifi(getApplicationContext())){
										DefaultManager.ConnectionType = 1;
									}else if(NetworkUtil.isConnectedMobile(getApplicationContext())){
										DefaultManager.ConnectionType = 2 ;
									}else{
										DefaultManager.ConnectionType = 2;
									}	
									cycleRequester rq = null;
									// From Honeycomb on, plain execute runs tasks one at a time,
									// so the thread pool lets the load run beside the tracker
									// tasks.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										rq = new cycleRequester(this.getApplicationContext());
										rq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noParams);
									} else {
										rq = new cycleRequester(this.getApplicationContext());
										rq.execute();
									}	
								} else {
									Log.i("ZWE_SDK", "WEService - Load Ad ignored - No network connection");
									adLoader.setStatus(STATUS.NO_AD);
									DefaultManager.pauseMonitor = true;
							        ZedoWatchAndEngage.onError();
								}
							Log.d("ZWE_SDK", " returning -- 1");
						}
					} else if(!DefaultManager.isCycleRequestorRunning) {
						Log.d("ZWE_SDK", "(!DefaultManager.monitorRunning)");
						// Media older than adMediaExpiryDuration is cleared before this first
						// load.
						adLoader.clearExpiredAds(DefaultManager.adMediaExpiryDuration);
						Log.d("ZWE_SDK","NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext())); 
						if (NetworkUtil.isConnected(getApplicationContext())) { 
								if(NetworkUtil.isConnectedWifi(getApplicationContext())){
									DefaultManager.ConnectionType = 1;
								}else if(NetworkUtil.isConnectedMobile(getApplicationContext())){
									DefaultManager.ConnectionType = 2 ;
								}else{
									DefaultManager.ConnectionType = 2;
								}
								cycleRequester rq = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									rq = new cycleRequester(this.getApplicationContext());
									rq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noParams);
								} else {
									rq = new cycleRequester(this.getApplicationContext());
									rq.execute();
								}
							} else {
								Log.i("ZWE_SDK", "WEService - Load Ad ignored - No network connection");
								adLoader.setStatus(STATUS.NO_AD);
						        ZedoWatchAndEngage.onError();
							}
					} else {
						Log.d("ZWE_SDK", "WEService - Cycle Requester already running");
						adLoader.setStatus(STATUS.NO_AD);
						ZedoWatchAndEngage.onError();
					}
				} else {
					// Reached for AD_LOADING, AD_SHOWING or any other status outside the accepted
					// four; only the error callback fires.
					Log.i("ZWE_SDK", "WEService - Load Ad ignored - " + adLoader.getStatus());
					ZedoWatchAndEngage.onError();
				}
			}
			// The action checks are separate ifs, but a given action string matches at most one of
			// them.
			if (intent.getAction().equalsIgnoreCase("showAd")){
				if (adLoader.getStatus().equals(STATUS.AD_LOADED)) {
					alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					if (adLoader.isAdAvailable()) {
						adLoader.setStatus(STATUS.AD_SHOWING);
						Log.d("ZWE_SDK", "WEService - showAd");
						SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
						SharedPreferences local_store_pub_pref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
						
						SharedPreferences.Editor edit = preferenceFile.edit();
						// The counter is raised before the cap check, so an attempt counts even
						// when it is then refused. Example with cap 3: counter 2 becomes 3, 3 > 3
						// is false, and the ad shows; counter 3 becomes 4 and it is refused, which
						// allows three shows a day.
						edit.putInt("adWatchCounter", ++DefaultManager.adWatchCounter);
		            	edit.apply();
						Log.d("ZWE_SDK", "WEService - showAd - adWatchCounter = " + DefaultManager.adWatchCounter);
						
						int totalPlayed  = preferenceFile.getInt("adWatchCounter", DefaultManager.adWatchCounter);
						int deviceCap = local_store_pub_pref.getInt("deviceCap",DefaultManager.deviceCap);
						boolean capReached = false;
						    Log.d("ZWE_SDK", "Total Played = " + totalPlayed + " : " + "DefaultManager.deviceCap = " + DefaultManager.deviceCap);
							if(deviceCap != -1){
								if (totalPlayed > deviceCap) {
									capReached = true;
								}else{
									capReached = false;
								}
							}	
						if (!capReached) {
							// The loader is marked shown before the activity opens.
							// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
							// application context, not an activity.
							adLoader.show();
							Intent showIntent=new Intent(); 
							showIntent.setClass(getApplicationContext(),WatchAndEngageActivity.class);
							showIntent.setAction(WatchAndEngageActivity.class.getName());
							showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							getApplicationContext().startActivity(showIntent);
						}else{
							Log.i("ZWE_SDK", "Not showing ad as Device Cap achieved for the day - adWatchCounter = "+DefaultManager.adWatchCounter+" - deviceCap = "+deviceCap);
							adLoader.setStatus(STATUS.NO_AD);
							ZedoWatchAndEngage.onError();
						}
					} else {
						Log.i("ZWE_SDK", "WEService - showAd returning as ad not loaded");
						ZedoWatchAndEngage.onError();
					}
				} else {
					// From an idle or already-displayed state, a fresh CycleRequestor is started
					// so a later showAd can succeed; the current attempt still reports an error.
					if (adLoader.getStatus().equals(STATUS.AD_DISPLAYED) || adLoader.getStatus().equals(STATUS.NO_AD) || adLoader.getStatus().equals(STATUS.INITIALIZED)) {	
						Log.i("ZWE_SDK", "WEService (Show Ad ignored) - showAd returning and reloading ad - " + adLoader.getStatus());
						Intent i = new Intent(getApplicationContext(), WEService.class);
						i.setAction("CycleRequestor");
						getApplicationContext().startService(i);
					} else {
						Log.i("ZWE_SDK", "WEService (Show Ad ignored) - showAd returning as ad not loaded - " + adLoader.getStatus());
					}
					ZedoWatchAndEngage.onError();
				}
			}
			if (intent.getAction().equalsIgnoreCase("FireUrl")){
				// The flag skips an alarm tick while an earlier one is still in this block.
				// fireTrackers only queues tasks, so the flag is cleared as soon as they are
				// queued, not when the requests finish.
				if(!DefaultManager.isTrackerFiring){
					DefaultManager.isTrackerFiring = true;
					boolean impTracker = false;
					ArrayList<String> urls = adLoader.fetchImpressionTrackers();
					int listSize = urls.size();
					if (listSize == 0) {
						Log.i("ZWE_SDK", "WEService - Fire URL - No Impression Tracker URLs to fire");
					} else {
						Log.i("ZWE_SDK", "WEService - Fire URL - Count of Impression Tracker URLs to fire - " + listSize);
						impTracker = true;
						fireTrackers(urls);
					}
					// Other trackers are only fired in iterations without impression trackers
					if(!impTracker) {
						urls = adLoader.fetchOccurredEvents();
						listSize = urls.size();
						if (listSize == 0) {
							Log.i("ZWE_SDK", "WEService - Fire URL - No URLs to fire");
						} else {
							Log.i("ZWE_SDK", "WEService - Fire URL - Count of URLs to fire - " + listSize);
							Log.d("ZWE_SDK", "WEService - DefaultManager.urlFireState = " + DefaultManager.urlFireState + " : " + "DefaultManager.isCycleRequestorRunning = " + DefaultManager.isCycleRequestorRunning);
							// Event URLs fetched here are sent only while urlFireState is on and
							// no ad load is running.
							if (DefaultManager.urlFireState && !DefaultManager.isCycleRequestorRunning) {
								fireTrackers(urls);
							}
						}
					}else{
						Log.i("ZWE_SDK", "WEService - Fire URL - Other Trackers to be picked in next iteration as only Impression Tracker URLs to be fired in this iteration");
					}
					DefaultManager.isTrackerFiring = false;
				}else{
					Log.i("ZWE_SDK", "WEService - Fire URL - Previous instance of Fire URL still running - ignoring this iteration");
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent is handled above.
		return START_STICKY;
	}	
	
	/**
	 * Queues one EventTrigger per URL. Connectivity is checked before each one, and a URL met
	 * while offline is only logged.
	 */
	private void fireTrackers(ArrayList<String> urls){
		for (int i = 0; i < urls.size(); i++) {
			Log.d("ZWE_SDK", "fireTrackers - NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
			if (NetworkUtil.isConnected(getApplicationContext())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Log.d("ZWE_SDK", "fireTrackers - "+urls.size());
					EventTrigger evt = new EventTrigger(this.getApplicationContext());
					evt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.get(i));
				} else {
					EventTrigger evt = new EventTrigger(this.getApplicationContext());
					evt.execute(urls.get(i));
				}
			} else {
				Log.d("ZWE_SDK", "Fire URL - No Data Connection");
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it is driven only by startService intents and the alarm.
		return null;
	}

	/*
	 * cycleRequester Class
	 */
	public class cycleRequester extends AsyncTask<Void, Void, Void> {
		Context cycleContext;

		public cycleRequester(Context context) {
			this.cycleContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Set on the worker thread; onStartCommand reads this flag to refuse overlapping loads
			// and to hold back event trackers.
			DefaultManager.isCycleRequestorRunning = true;
			Log.d("ZWE_SDK", "DefaultManager.VASTEntryCounter = " + DefaultManager.VASTEntryCounter);
			Log.d("ZWE_SDK", "DefaultManager.deviceCap = " + DefaultManager.deviceCap);
			Log.d("ZWE_SDK", "DefaultManager.excptn = " + DefaultManager.excptn);
			boolean capReached = false;
			// Uses VASTEntryCounter, not the daily shown counter, against deviceCap; -1 again
			// means no limit. A pending excptn also skips the fetch.
			if(DefaultManager.deviceCap != -1){
				if (DefaultManager.VASTEntryCounter >= DefaultManager.deviceCap) {
					capReached = true;
				}else{
					capReached = false;
				}
			}	
			if(!capReached && !DefaultManager.excptn){
				if(adLoader != null) {
					// fetchAd runs on this worker thread, so the steps below see its outcome.
					adLoader.fetchAd();
					DefaultManager.isAdAvailable = adLoader.isAdAvailable();
	
					if (adLoader.isAdAvailable()) {
						// The id is read from the "com.garlalin.fetch" preferences, defaulting to
						// 0; 0 also marks that no ad is available.
						DefaultManager.AdId = cycleContext.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).getInt("AdId", 0);
	
					} else {
						DefaultManager.AdId = 0;
					}
				}
			}
			Log.i("ZWE_SDK", "WE Service has completed its work");
	
			SharedPreferences reseter = cycleContext.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = reseter.edit();
			// Written whether or not an ad was fetched. From here on, CycleRequestor takes the
			// cap-checking branch.
			edit.putBoolean("complete", true);
			edit.commit();
	
			DefaultManager.isCycleRequestorRunning = false;
	
			// When the fetch was skipped, this holds the value left by the previous run.
			if (DefaultManager.isAdAvailable) {
				
				DefaultManager.Vast_srv = true;
				adLoader.setStatus(STATUS.AD_LOADED);
				// Both callbacks are invoked from the background thread, not the main thread.
				ZedoWatchAndEngage.onAdLoaded();
	
			} else {
				DefaultManager.Vast_srv = false;
				adLoader.setStatus(STATUS.NO_AD);
				ZedoWatchAndEngage.onError();
			}
			// Cleared after every run, so excptn suppresses a single fetch only.
			DefaultManager.excptn = false;
	
			return null;
		}
	}
	
	
	/*
	 * Event Trigger Class
	 */
	class EventTrigger extends AsyncTask<String, Void, Void> {

		Context eventUrlContext;
		public EventTrigger(Context context) {
			eventUrlContext = context;
		}
		@Override
		protected Void doInBackground(String... params) {
			Thread.currentThread().setName("Event Trigger");
			// Only the first argument is used; fireTrackers starts a separate task for each URL.
			String trackerUrl = params[0];
			AdLoader.getInstance(DefaultManager.tagURL, eventUrlContext).fireTracker(getApplicationContext(), trackerUrl);
			return null;
		}

	}

	// Basic Permission Check
	public static boolean isPermissionGranted(Context context, String androidPermission) {
		// Inside this app's own process this checks the app's own granted permissions.
		int res = context.checkCallingOrSelfPermission(androidPermission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}


	// Epoch calculation: minutes from 01/01/2007 to today (US/Eastern)
	@SuppressLint("SimpleDateFormat") 
	private static void calc_epoch() {
		
		// This formatter uses the device time zone. The Eastern-zone date string is re-parsed with
		// it, so both dates are midnights in that zone; today two days after the base gives 2 ×
		// 1440 = 2880 minutes.
		SimpleDateFormat zdf = new SimpleDateFormat("dd/MM/yyyy");
		Calendar current = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
		// Today's date is read in US/Eastern, then parsed like the base date.
		SimpleDateFormat edf = new SimpleDateFormat("dd/MM/yyyy");
		edf.setTimeZone(current.getTimeZone());
		
		Date baseDate = null;
		Date today = null;
		try {
			baseDate = zdf.parse("01/01/2007");
			today = zdf.parse(edf.format(current.getTime()));
		} catch (Exception ex) {
		    Log.i("ZWE_SDK", "Exception is calculating epoch - " + ex.getMessage());
		}
		DefaultManager.epochTime = (today.getTime() - baseDate.getTime())/1000/60;
	}
}
