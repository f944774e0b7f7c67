package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.ArrayList;

public class PictureFactory {
	/**
	 * Creates a list of bitmaps from the provided list of bitmap names.
	 * This method will look for the bitmaps in order of; drawable resources, assets and storage. In that order a bitmap will
	 * be added to the list of bitmaps if it exists.
	 * @param context	the context to load the bitmaps from if they exists.
	 * @param bitmapNames	the names of the bitmaps that shall be created
	 * @return an ArrayList containing the bitmaps that exists.
	 */
	public static ArrayList createBitmaps(Context context, ArrayList bitmapNames){
		ArrayList list = new ArrayList(bitmapNames.size());
		// Lookup order is drawable resource, then nodpi asset, then stored file; the first match
		// wins, so a name present in several places is loaded only from the earliest.
		for(String bitmapName : (ArrayList<String>) bitmapNames){
			int bitmapId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + bitmapName,null,null); 
			if(bitmapId != 0){
				list.add(new ResourceBitmap(bitmapName));
			}else{
				if(AssetBitmap.existsInNodpi(context, bitmapName)){
					list.add(new AssetBitmap(bitmapName,context));
				}else{
					// Names found nowhere are skipped silently, so the returned list can be
					// shorter than bitmapNames and its indices need not match.
					if(FileUtils.bitmapExists(context, bitmapName)){

						final String bitmapPath = FileUtils.getBitmapPath(context, bitmapName);
						list.add(new ExternalBitmap(bitmapPath));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Creates the bitmaps from the provided list of bitmap names.
	 * @param context the context to load the bitmaps from
	 * @param bitmapNames the names of the bitmaps to load
	 * @return all the generated bitmaps. An empty ArrayList if none are found.
	 */
	public static ArrayList createBitmapList(Context context, ArrayList bitmapNames){
		// Only delegates; the result has the same skipping rules as createBitmaps.
		return createBitmaps(context, bitmapNames);
	}

}
