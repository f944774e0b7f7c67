/*
 * Reports whether the device has an active network that is both available and connected.
 */
package com.valneno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Class to check the network connectivity
 */
public class NetworkStatus {

	private static NetworkStatus instance = new NetworkStatus();
	ConnectivityManager connectivityManager; 
	boolean connected = false;

	public boolean isNetworkAvailable(Context context) {
		try 
		{
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network, giving false.
			connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
			return connected;
		}
		catch (Exception e) 
		{
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		// Reached only after an exception, and returns the result of the last successful check on
		// this object, or false if there was none.
		return connected;
	}

}
