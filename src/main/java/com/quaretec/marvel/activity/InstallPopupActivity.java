/*
 * Routes the user toward applying this app's live wallpaper. On create it makes sure the ad
 * library is initialized, then reads the private "marvel_settings" preferences. If
 * "isWallpaperSet" is true it opens Settings and closes; otherwise it records a one-time install
 * event and opens the system wallpaper screen for a result. That result closes the activity, but
 * if the launch throws, a dialog is shown instead and its Ok button closes it.
 */
package com.quaretec.marvel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.InAppAction;
import com.quaretec.marvel.wallpaper.WallpaperService;

public class InstallPopupActivity extends Activity {
	/**
	 * Component handed to the system preview on Jelly Bean and later, so that screen opens
	 * directly on this app's wallpaper service.
	 */
	private final static Class wallpaperServiceClass = WallpaperService.class; 
	private int requestCode = 1;
	/**
	 * Cleared when the wallpaper screen can't be launched, so only the dialog's Ok button finishes
	 * the activity.
	 */
	private boolean finishOnResult = true;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !AdInitializer.isInitialized(this) ){
			AdInitializer.initialize(this);
		}
		SharedPreferences preference = getSharedPreferences("marvel_settings", MODE_PRIVATE);
		boolean isWallpaperSet = preference.getBoolean("isWallpaperSet", false);
		if( isWallpaperSet ){
		    Intent i = new Intent(this,Settings.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}else{

			// The first-start key is written right after the event fires, so "LWP_INSTALL" is sent
			// only while that key is absent.
			if( isFirstStart() ){
				InAppAction.triggerEvent(this, "LWP_INSTALL");					
				markFirstStart();				
			}

			// Older releases have no direct-preview action, so they get the general live wallpaper
			// chooser plus a toast shown at the bottom.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {		
			  try{
	
				 ComponentName compName = new ComponentName(this, wallpaperServiceClass);		
				 Intent i = new Intent();				  
			     i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			     i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,compName);
			     startActivityForResult(i, requestCode);
			  }catch( Exception exp ){
				 // Any exception from the launch, such as no activity handling the action, lands
				 // here.
				 finishOnResult = false;
				 showUnsupportedDialog();
			  }

			}
			else{
				Toast t = Toast.makeText(getApplicationContext(),
						getResources().getString(2131492894), Toast.LENGTH_LONG);
				t.setGravity(Gravity.BOTTOM, 5, 5);
				t.show();
				try{
					Intent i = new Intent();
					i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);	
					startActivityForResult(i, requestCode);
				}catch( Exception exp ){
					finishOnResult = false;
					t.cancel();
					showUnsupportedDialog();
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);			
		
		// Any result code, including a cancel, closes the activity once the wallpaper screen
		// returns.
		if( requestCode == this.requestCode && finishOnResult )
			finish();
		
	}	
	private void showUnsupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
	//DEFAUL FIRST START MARKING
	private boolean isFirstStart(){
		SharedPreferences preference = getSharedPreferences("marvel_settings",MODE_PRIVATE);
		// Only the key's presence counts; the stored boolean value is never read.
		return !preference.contains("firstStart");
	}
	
	private void markFirstStart(){
		SharedPreferences preference = getSharedPreferences("marvel_settings",MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("firstStart", true);
		editor.commit();
	}

}
