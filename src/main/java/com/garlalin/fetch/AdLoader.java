/*
 * Fetches ads through AdRequester and serves the media path, click URL, format properties and
 * trackers for the current ad from SQLHelper. Construction starts a location lookup whose result
 * is written to preferences, and it sets the user agent and app name on UserAgent. fetchAd marks
 * loading, resets AdId to 0, and purges ads older than three days with their media files, event
 * trackers and VAST records. It then clears event trackers and issues the request. The getters
 * read AdId on each call, so they follow whatever id was last stored there.
 */
package com.garlalin.fetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.SparseArray;

import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.TrackerRequester;
import com.garlalin.fetch.util.MyLocation;
import com.garlalin.fetch.util.UserAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton. Ad state lives in the "com.garlalin.fetch" preferences and in SQLHelper.
 * Most getters look up the ad whose id is stored under "AdId".
 */
public class AdLoader
{

	/**
	 * Created lazily by getInstance and then shared by every caller in the process.
	 */
	private static AdLoader instance = null;

	/*
	 * Properties
	 */
	private String tag = null;
	private Context context = null;
	private SQLHelper sqlHelper = null;
	private AdRequester adRequester = null;
	private STATUS status = null;

	/*
	 * Methods
	 */
	private AdLoader(String tagURL, Context context)
	{
		this.tag = tagURL;
		this.context = context;
		// The location result comes back through a callback that writes to preferences, not to
		// this object, so nothing below depends on it.
		initializeLocation(context);

		this.sqlHelper = SQLHelper.getInstance(context);
		this.adRequester = AdRequester.getInstance(context, this.tag, true);
		this.status = STATUS.INITIALIZED;

		SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
		// The user agent saved under "userAgentFromContext" is used when present; otherwise the
		// system "http.agent" property is the fallback.
		String userAgentStored = localStorePubPref.getString("userAgentFromContext",System.getProperty("http.agent"));
		UserAgent.setuA(userAgentStored);
		String appName =  context.getPackageName();
		UserAgent.setAppName(appName);
	}

	/**
	 * Double-checked locking: only the first call builds the loader, so the tag URL and context
	 * passed on later calls are ignored and the first instance is returned.
	 */
	public static AdLoader getInstance(String tagURL, Context context)
	{
		if (instance == null)
		{
			synchronized (AdLoader.class)
			{
				if (instance == null)
				{
					instance = new AdLoader(tagURL, context);
				}
			}
		}

		return instance;
	}

	public void fetchAd()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();

		// Edit values and save
		localStoreUpdater.putBoolean("isAdLoading", true);
		localStoreUpdater.putBoolean("isAdAvailable", false);
		// AdId 0 is also the default the getters use when the key is missing, so until a new id is
		// stored, the lookups go to id 0.
		localStoreUpdater.putInt("AdId", 0);
		localStoreUpdater.apply();

		// Clear out ads that have expired (3 days)
		long expiryDuration = 259200000L;
		// 259200000 ms = 3 days × 24 h × 60 min × 60 s × 1000 ms; ads older than that are removed
		// before the new request.
		clearExpiredAds(expiryDuration);

		// Clear out the event_tracker
		sqlHelper.clearEventTrackers();
		// The request is issued only after both clean-ups have run, so the purge does not race the
		// new ad's records.
		adRequester.request();

	}

	public boolean isAdLoading()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		// False if the flag was never written, for example before the first fetchAd.
		return localStore.getBoolean("isAdLoading", false);
	}

	public boolean isAdAvailable()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		return localStore.getBoolean("isAdAvailable", false);
	}

	private void initializeLocation(final Context context)
	{
		try
		{
			// Either coarse or fine location permission is enough to start the lookup.
			boolean isPermissionGranted = isPermissionGranted(context,"android.permission.ACCESS_COARSE_LOCATION") || isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");

			if (isPermissionGranted)
			{
				MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
				{
					@Override
					public void gotLocation(Location location)
					{
						// Got the location!
						if(location != null)
						{
							MyLog.d("Fetcher/AdLoader", "LAT: " + location.getLatitude() + ", LON: " + location.getLongitude());
							MyLog.d("Fetcher/AdLoader", "Location time: " + location.getTime());
							// Only non-null locations are saved; persistLocation is static so the
							// callback needs nothing from the loader instance.
							persistLocation(context, location);
						}
					}
				};

				MyLocation myLocation = new MyLocation();
				myLocation.getLocation(context, locationResult);
			}
			else
			{
				MyLog.d("Fetcher/AdLoader", "No permission to access location apis");
			}
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	private boolean isPermissionGranted(Context context, String androidPermission)
	{
		return (context.checkCallingOrSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED);
	}

	private static void persistLocation(Context context, Location location)
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();

		// Save values
		localStoreUpdater.putString("latitude", String.valueOf(location.getLatitude()));
		localStoreUpdater.putString("longitude", String.valueOf(location.getLongitude()));
		// All three values are stored as strings, with loc_time as the Location's epoch time in
		// milliseconds.
		localStoreUpdater.putString("loc_time", String.valueOf(location.getTime()));
		localStoreUpdater.apply();
	}

	/*
	 * Tracker related
	 */

	public void trackerHasOccurred(int adId, Tracker tracker)
	{
		// The occurrence is recorded against the tracker's key for the given ad id, not against
		// the stored AdId.
		sqlHelper.hasOccurred(adId, tracker.getKey());
	}

	public void trackerHasOccurred(int adId, Tracker tracker, String answerLog)
	{
		sqlHelper.hasOccurred(adId, tracker.getKey(), answerLog);
	}

	public void fireTracker(Context context, String eventUrl)
	{
		TrackerRequester.requester(context, eventUrl);
	}

	public String getMediaPath()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		// Uses the AdId stored at the time of the call, defaulting to 0.
		return sqlHelper.getMediaPath(localStore.getInt("AdId", 0));
	}

	public boolean isFilled()
	{
		return false;
	}

	public void show()
	{

	}

	public String getClickUrl()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		return sqlHelper.getClickURL(localStore.getInt("AdId", 0));
	}

	public String getFormatPropValue(FormatAttribute attrib)
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		return sqlHelper.getFormatPropValue(localStore.getInt("AdId", 0), attrib.getAttribute());
	}

	public ArrayList<String> fetchImpressionTrackers()
	{
		return sqlHelper.fetchImpressionTrackers();
	}

	public ArrayList<String> fetchOccurredEvents()
	{
		return sqlHelper.fetchOccurredEvents();
	}

	public void played()
	{
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		sqlHelper.played(localStore.getInt("AdId", 0));
	}

	public void clearExpiredAds(long expiryDuration)
	{
		// Each entry maps an expired ad id to its media file path, which may be null.
		SparseArray<String> expiredAds = sqlHelper.getExpiredAds(expiryDuration);
		MyLog.d("Fetcher/AdLoader", "expiredAds.size() = " + expiredAds.size());

		// Delete the media files
		int adid;
		String mediaFilePath;
		File delFile;
		List<String> adIdList = new ArrayList<String>();
		try
		{
			for (int i = 0; i < expiredAds.size(); i++)
			{
				adid = expiredAds.keyAt(i);
				mediaFilePath = expiredAds.get(adid);
				adIdList.add(String.valueOf(adid));
				MyLog.d("Fetcher/AdLoader", "Deleting media file - " + mediaFilePath);
				// An ad with a null path is still added to adIdList, so its database rows are
				// cleared even though no file is deleted; the result of delete() is not checked.
				if (mediaFilePath != null)
				{
					delFile = new File(mediaFilePath);
					delFile.delete();
					MyLog.d("Fetcher/AdLoader", "Media file deleted - " + mediaFilePath);
				}
			}

			// Both database clean-ups are skipped when nothing has expired.
			if (adIdList.size() > 0)
			{
				sqlHelper.clearEventTrackers(adIdList.toArray(new String[adIdList.size()]));
				MyLog.d("Fetcher/AdLoader", "DAO.clearEventTrackers = " + adIdList.size());

				sqlHelper.clearVASTRecords(adIdList.toArray(new String[adIdList.size()]));
				MyLog.d("Fetcher/AdLoader", "DAO.clearVASTRecords = " + adIdList.size());
			}
		}
		catch (Exception e)
		{
			// An exception inside the loop stops it before the database calls, so already-deleted
			// files can leave their rows behind until the next run.
			e.printStackTrace();
		}
	}

	
	public STATUS getStatus()
	{
		return status;
	}

	public void setStatus(STATUS status)
	{
		this.status = status;
	}

	public enum STATUS
	{
		INITIALIZED, AD_LOADING, AD_LOADED, AD_SHOWING, AD_DISPLAYED, NO_AD;
	}

}
