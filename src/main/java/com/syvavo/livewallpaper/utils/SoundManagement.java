package com.syvavo.livewallpaper.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

@SuppressLint("NewApi")
public class SoundManagement {

	public SoundManagement() {
	}

	public static void setAsAlarm(final Context c, final int resource) {

		installSound(c, RingtoneManager.TYPE_ALARM, resource);

	}

	public static void setAsNotification(final Context c, final int resource) {

		installSound(c, RingtoneManager.TYPE_NOTIFICATION, resource);
	    
	}

	
	
	/**
	 * Copies a raw resource into the public folder for the given type, registers it in the media
	 * store and makes it the default sound for that type. Any type other than ringtone,
	 * notification or alarm returns without doing so.
	 */
	public static void installSound(Context c, int type, int resource){
		String resourceName;
		resourceName = c.getResources().getResourceEntryName(resource);
		// E.g. resource "bird_song" becomes display name "Bird Song".
		String name = resourceName.replace("_", " ");
		name = toTitleCase(name);
		
		final InputStream soundFile = c.getResources().openRawResource(resource);
		
		final File file;
		final ContentValues values = new ContentValues();
		boolean deleteRequired = false;
		boolean insertRequired = false;
		Uri newUri=null;
		int mRingtoneId = -1;
		Uri newRingtoneUri = null;
		Uri filePathUri = null;
		Cursor mediaCursor = null;
		switch(type) {

		case RingtoneManager.TYPE_RINGTONE:
			file = FileUtils.saveRingtone(c, soundFile, name, Environment.DIRECTORY_RINGTONES);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			file = FileUtils.saveRingtone(c, soundFile, name, Environment.DIRECTORY_NOTIFICATIONS);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			break;

		case RingtoneManager.TYPE_ALARM:
			file = FileUtils.saveRingtone(c, soundFile, name, Environment.DIRECTORY_ALARMS);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			break;

		default:
			return;
		}

		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		System.out.println("Proffesional Greevers: " + name);
		// A single existing media store entry for this path is reused; duplicates are
		// deleted and the file is inserted again; a missing entry is inserted.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

		// If the query throws, both flags stay false, so the else branch builds the uri from
		// mRingtoneId -1.
		filePathUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		try {
			mediaCursor = c.getContentResolver().query(filePathUri, null,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] {file.getAbsolutePath()}, null);
			final int count = mediaCursor.getCount();
			if (count <= 0) {
				deleteRequired = false;
				insertRequired = true;
			} else if (count > 1) {
				deleteRequired = true;
				insertRequired = true;
			} else if (count == 1) {
				deleteRequired = false;
				insertRequired = false;
				final int columnIndex = mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID);
				if (mediaCursor.moveToFirst()) {
					mRingtoneId = mediaCursor.getInt(columnIndex);
				}
			}				
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(mediaCursor != null) {
				mediaCursor.close();
			}
		}

		if(deleteRequired) {
			deleteFromMediaStore(c, file.getAbsolutePath(), filePathUri);
		}

		if(insertRequired) {

			newUri = c.getContentResolver().insert(filePathUri, values);
			// The uri returned by insert becomes the default; if insert returns null the default stays.
			if (newUri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(c, type, newUri);
			}
		}else {
			// Reuses the single existing row by appending its _id to the content uri, e.g.
			// ".../media/42".
			Uri.Builder builder = filePathUri.buildUpon();
			builder.appendPath(String.valueOf(mRingtoneId));
			newRingtoneUri = builder.build();
			RingtoneManager.setActualDefaultRingtoneUri(c, type, newRingtoneUri);
		}
		
	}

	/**
	 * Translates a string to title case.  The first letter at the start and the
	 * first letter after whitespace, a dot or an apostrophe are capitalized, and
	 * all other characters are converted to lower case.
	 * 
	 * @param str  the string to convert to title case
	 * @return     the title case version of the string
	 */
	public static String toTitleCase(String str) {
		// E.g. "o'NEIL jr.x" becomes "O'Neil Jr.X". A digit does not count as the first letter, so
		// "2nd" becomes "2Nd".
		char[] chars = str.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { 
				found = false;
			}
		}
		return String.valueOf(chars);
	}
	
	/**
	 * Deletes the media store rows at the given uri whose data path is filePath.
	 * 
	 * @return the number of deleted rows
	 */
	public static int deleteFromMediaStore(Context c, String filePath, Uri uri) {
		return c.getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] {filePath});
	}
}
