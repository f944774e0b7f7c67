package com.quaretec.marvel.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

/***************************************************************************************************
 * This class is used to capture the user location.
 * 
 * It saves the best last known location in the preferences, or requests a single location update
 * when none is known, and then stops itself.
 ***************************************************************************************************/
public class UserLocationService extends Service
{
	protected static Context context;
	/**
	 * Registered only when no last known location is usable; it unregisters itself on the first
	 * delivery that carries a location.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("USER LOCATION SERVICE RECEIVING BROADCAST UPDATE...");

			// The fix from a PendingIntent update arrives as a Location extra under
			// KEY_LOCATION_CHANGED; broadcasts without it are ignored.
			Location location = (Location) intent.getParcelableExtra(android.location.LocationManager.KEY_LOCATION_CHANGED);
			if (location == null)
			{
				return;
			}
			context.unregisterReceiver(singleUpdateReceiver);
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The PendingIntent built here matches the one given to requestSingleUpdate, same
			// action and request code, so it cancels that request.
			locationManager.removeUpdates(getSingleUpdateIntent(context));

			Log.v("Single Update Location", location.toString());
			saveLocation(context, location);

			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}// ***********************************************************************************************

	@Override
	public void onCreate()
	{
		super.onCreate();

		
		context = this;
	}// ***********************************************************************************************

	@Override
	public void onDestroy()
	{
		System.out.println("USER LOCATION SERVICE ENDED");
		super.onDestroy();
	}// ***********************************************************************************************

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		System.out.println("USER LOCATION SERVICE STARTED");

		LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

		Location bestResult = null;
		// Starts at the maximum so that any real accuracy is better; it stays at MAX_VALUE while
		// no fix from the last hour has been taken.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		long minTime = System.currentTimeMillis() - 3600000L;

		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		for (String provider : locationManager.getAllProviders())
		{
			try
			{
				if (locationManager.isProviderEnabled(provider))
				{
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null)
					{
						float accuracy = location.getAccuracy();
						long time = location.getTime();

						// Fixes from the last hour compete on accuracy; the rest are
						// used only while none of those has been found, and then the newest one
						// wins.
						if ((time > minTime) && (accuracy < bestAccuracy))
						{
							bestResult = location;
							bestAccuracy = accuracy;
							bestTime = time;
						}
						else if ((time < minTime) && (bestAccuracy == Float.MAX_VALUE) && (time > bestTime))
						{
							bestResult = location;
							bestTime = time;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e("Location Error", e.getMessage());
			}
		}

		// With no cached fix from the last hour the service stays alive until the single update
		// arrives, and the receiver then stops it.
		if ((bestResult == null) || (bestTime < minTime))
		{
			IntentFilter singleUpdateFilters = new IntentFilter("com.quaretec.marvel.SINGLE_LOCATION_UPDATE");
			// Only a sender holding the app's own signature permission is heard: the location
			// manager sends the update as this app.
			context.registerReceiver(singleUpdateReceiver, singleUpdateFilters, "com.quaretec.marvel.permission.LOCATION_UPDATE", null);

			locationManager.requestSingleUpdate(criteria, getSingleUpdateIntent(context));
		}
		else
		{
			saveLocation(context, bestResult);
			stopSelf();
		}

		// The return value from the base class sets the restart behavior, which happens after
		// stopSelf may already have been called.
		return super.onStartCommand(intent, flags, startId);
	}// ***********************************************************************************************

	protected void saveLocation(Context context, Location location)
	{
		Geocoder geocoder = new Geocoder(context);

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		NumberFormat format = NumberFormat.getInstance(Locale.US);

		// Writes to the same "last_location" key and format as GpsService, so whichever service
		// saves last wins.
		UserLocationService.context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
			.putString("last_location", format.format(latitude) + "," + format.format(longitude)).commit();

		System.out.println("USER LOCATION SERVICE SAVING - lat: " + latitude + ",  longitude: " + longitude);
	}// ***********************************************************************************************

	protected PendingIntent getSingleUpdateIntent(Context context)
	{
		// Addressed to this app alone, so no other app receives the location.
		Intent singleLocationUpdateIntent = new Intent("com.quaretec.marvel.SINGLE_LOCATION_UPDATE").setPackage(context.getPackageName());

		// FLAG_UPDATE_CURRENT with request code 0 returns the same PendingIntent on each call,
		// which removeUpdates relies on.
		PendingIntent singleUpdateIntent = PendingIntent.getBroadcast(context, 0, singleLocationUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return singleUpdateIntent;
	}// ***********************************************************************************************
}// ********************************************************************************************************************
