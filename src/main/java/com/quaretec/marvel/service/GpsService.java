/*
 * Captures the device position from the network and GPS providers and publishes the first fix it
 * gets. onStartCommand starts a worker thread that prepares a Looper, registers one shared
 * listener on both providers with zero minimum time and distance, and loops so callbacks reach
 * that thread. onLocationChanged broadcasts latitude and longitude under the "GPS_DATA" action,
 * stores them as "lat,long" in the "marvel_settings" preferences, and then stops the worker
 * thread. onDestroy removes the listener's updates. onCreate sets the static context and
 * locationManager, and onStartCommand and the listener rely on both.
 */
package com.quaretec.marvel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

/***************************************************************************************************
 * This class is used to capture the user location.
 * 
 * Once a location is captured, it is broadcast and saved in the preferences. The listener is
 * unregistered when the service is destroyed.
 ***************************************************************************************************/
public class GpsService extends Service
{
	/**
	 * Set in onCreate; the listener reads it to reach the preferences. Being static, it holds the
	 * most recently created service.
	 */
	protected static Context context;
	static LocationManager locationManager;
	/**
	 * One instance is registered for both providers, so whichever provider reports first triggers
	 * the broadcast, and the single removeUpdates call in onDestroy clears both registrations.
	 */
	GpsListener listener;
	Thread thread;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}// ***********************************************************************************************

	@Override
	public void onCreate()
	{
		super.onCreate();

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		listener = new GpsListener(this);
		context = this;
	}// ***********************************************************************************************

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// unregister listener
		locationManager.removeUpdates(listener);
		Log.v("GPS", "Removed the listerner");
	}// ***********************************************************************************************

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start command replaces this field, and the listener stops only the thread stored
		// here last.
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// requestLocationUpdates without a Looper argument delivers callbacks on the
					// calling thread's Looper, so the thread needs one; loop() then blocks and
					// dispatches them.
					Looper.prepare();

					new Criteria();
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);

					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);

					Log.v("GPS", "Capture in Loop");
					Looper.loop();
				}
				catch (Exception e)
				{
					// Reached when a registration fails, such as a SecurityException without
					// location permission or an IllegalArgumentException for an absent provider;
					// the thread then ends without receiving updates.
					Log.e("GPS", "Error localization service!");
				}
			}
		});

		thread.start();

		Log.v("GPS", "service localisation start !");

		return super.onStartCommand(intent, flags, startId);
	}// ***********************************************************************************************

	// ------------------------------------------------------------
	// Listener part of the service
	static class GpsListener implements LocationListener
	{
		final GpsService service;

		GpsListener(GpsService service)
		{
			this.service = service;
		}// *******************************************************************************************

		// ------------------------------------------------------------
		// send latitude / longitude
		@Override
		public void onLocationChanged(Location location)
		{
			Log.v("GPS", "Capture started");

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			Log.v("GPS", "latitude:" + latitude);
			Log.v("GPS", "longitude:" + longitude);

			Intent broadIntent = new Intent("GPS_DATA");

			broadIntent.putExtra("latitude",  latitude);
			broadIntent.putExtra("longitude", longitude);

			service.sendBroadcast(broadIntent);
			// Locale.US keeps the decimal separator a period, so the comma in the stored string
			// only separates the two values: 48.8566 and 2.3522 give "48.857,2.352", rounded to
			// three fraction digits.
			NumberFormat format = NumberFormat.getInstance(Locale.US);

			// save in the preferences
			GpsService.context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
					.putString("last_location", format.format(latitude) + "," + format.format(longitude)).commit();

			System.out.println(" DDD lat: " + latitude + ",  longitude: " + longitude);
			service.thread.stop();
			Log.v("gps", "Broadcast send");
		}// *******************************************************************************************

		// ------------------------------------------------------------
		// If we turn ON, OFF, .. GPS
		@Override
		public void onProviderDisabled(String provider)
		{
		}// *******************************************************************************************

		@Override
		public void onProviderEnabled(String provider)
		{
		}// *******************************************************************************************

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}// *******************************************************************************************
	}// ********************************************************************************************************************
}// ********************************************************************************************************************
