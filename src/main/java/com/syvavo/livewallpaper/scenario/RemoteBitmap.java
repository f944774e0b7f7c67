/*
 * Fetches a bitmap over HTTP from the URL given at construction and stores it as the current
 * bitmap through the base class. Each loadBitmap call downloads again, ignoring the context, and
 * replaces any bitmap already held.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteBitmap extends AbstractBitmap {
	
	private String url = null;
	
	public RemoteBitmap(String url) {
		this.url = url;
	}
	
	@Override
	public Bitmap loadBitmap(Context ctx) {
		setBitmap(downloadBitmap());		
		return getBitmap();
	}

	/**
	 * Returns null when the URL is malformed or the connection or read fails; decodeStream also
	 * yields null for data it cannot decode.
	 */
	private Bitmap downloadBitmap() {
		InputStream is = null;
		try {	
			URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
           
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (MalformedURLException e) {
           e.printStackTrace();
           return null;
        } catch (IOException e) {
           e.printStackTrace();
           return null;
        } finally {
        	// A failure to close is swallowed so it cannot replace the result already returned.
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException e) {}
        	}
        }
	}
	
}
