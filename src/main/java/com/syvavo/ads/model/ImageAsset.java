/*
 * Holds an ad image's URL and size. isValid requires a non-empty size and a non-empty URL that
 * URLUtil.isValidUrl accepts.
 */
package com.syvavo.ads.model;

import android.webkit.URLUtil;

public class ImageAsset
{
	private String url;
	private String size;
	
	public boolean isValid()
	{
		boolean isUrl = false;
		boolean isSize = false;
		
		if (this.url != null && !this.url.equalsIgnoreCase("") && URLUtil.isValidUrl(this.url))
		{
			isUrl = true;
		}
		
		if (this.size != null && !this.size.equalsIgnoreCase(""))
		{
			isSize = true;
		}

		return isUrl && isSize;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getSize()
	{
		return size;
	}
	
	public void setSize(String size)
	{
		this.size = size;
	}
}
