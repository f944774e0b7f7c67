/*
 * Static helpers for the ad code's network access: a connectivity check gated by a stored
 * preferred network type, a reflective install of the platform HTTP response cache, a form-encoded
 * POST that returns the response body as text, and a bitmap download. Both request methods rewrite
 * the scheme and host of the URL when the "app.server" system property is set. Both share the
 * CONNECT_TIMEOUT and READ_TIMEOUT values, in milliseconds. Failures while connecting or reading
 * are caught and come back as null.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtil {

    /**
     * -1 means no network type is preferred. It is the fallback when the preference was never
     * stored, and isNetworkAvailable then accepts any connected network.
     */
    private static int defaultConnection = -1;
    
    public static int CONNECT_TIMEOUT = 10000;
    public static int READ_TIMEOUT = 15000;
    public static int CACHE_SIZE = 10 * 1024 * 1024; // bytes
    
    /**
     * Reads a stored ConnectivityManager network type under the key "preffered_connection",
     * spelled as the key is stored.
     */
    public static int getPreferredConnection(Context context){
    	return getPrefs(context).getInt("preffered_connection", defaultConnection);
    }
    
    private static SharedPreferences getPrefs(Context context){
    	return context.getSharedPreferences("ad_network_prefs", Context.MODE_PRIVATE);
    }
    
    /**
     * Returns true only when there is an active network, it is connected, and either no type is
     * preferred or its type equals the preferred one. For example, preferred TYPE_WIFI with an
     * active mobile network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	boolean isConnected = false;
        if(activeNetworkInfo != null){
        	int preferredConnnection = getPreferredConnection(context);
        	isConnected = (preferredConnnection == -1 || preferredConnnection == activeNetworkInfo.getType()) && activeNetworkInfo.isConnected();
        }else{
        	Log.v("No Connection", ""+isConnected);
        }
        return isConnected;
    } 
    
	/**
	 * Installs the platform HttpResponseCache through reflection, so the call compiles and runs on
	 * versions without that class. Any failure, including a missing class, is only logged. The
	 * cache lives in an "http" folder under the app cache dir, capped at 10 MiB.
	 */
	public static void enableHttpCache(final Context context) {
	    try {
	        File httpCacheDir = new File(context.getCacheDir(), "http");
	        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
	        Class.forName("android.net.http.HttpResponseCache")
	            .getMethod("install", File.class, long.class)
	            .invoke(null, httpCacheDir, httpCacheSize);
	    } catch (Exception httpResponseCacheNotAvailable) {
	    	Log.d(httpResponseCacheNotAvailable.getClass().getName(),  "HTTP response cache is unavailable.");
	    }
	}
    
	/**
	 * Sends body as a form-encoded POST and returns the whole response with line breaks dropped,
	 * or null on any exception. HttpURLConnection throws from getInputStream for error statuses,
	 * so those also give null.
	 */
	public static String postRequest(String urlStr, String body /* in url encoded format */){
    	HttpURLConnection urlConnection = null;
    	try{
    		URL url = new URL(urlStr.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")));
        	urlConnection = (HttpURLConnection) url.openConnection();
        	urlConnection.setRequestMethod("POST");
        	// This static setter changes the default for every HttpURLConnection in the process;
        	// the next line sets it for this connection alone.
        	HttpURLConnection.setFollowRedirects(true);
        	urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(body == null ? 0 : body.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // With a null body nothing is written, which matches the Content-Length of 0 set
            // above.
            if (body != null) {
            	DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(body);
                wr.flush();
                wr.close();
            }
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
               response.append(line);
            }
            rd.close();
            Log.v("Post", urlStr+"?"+(body==null?"":body)+" "+response.toString());
            return response.toString();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on success and failure alike, after the return value has already
            // been computed.
            if (urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
	}
	
	/**
	 * Downloads and decodes an image, returning null for a non-200 status, a missing entity,
	 * undecodable data or any exception. The URL gets the same host rewrite as postRequest.
	 */
	public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")));
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
            getRequest.setParams(params);
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
            	HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent(); 
                        return BitmapFactory.decodeStream(inputStream);      
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();  
                        }
                        entity.consumeContent();
                    }
                }
            } else{
            	Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
            }
                    
        } catch (Exception e) {
            // Aborting releases the request's connection; the method then returns the still-null
            // bitmap.
            getRequest.abort();
        }
        return bitmap;
    }
}
