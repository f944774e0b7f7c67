/*
 * Opens one fixed external app if it is installed, or its store page otherwise, sends a matching
 * analytics event, and closes at once.
 */
package com.quaretec.marvel.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;

public class KKORingToneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics service is created here; the events below go through the static tracker
        // rather than this local.
        EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(KKORingToneActivity.this, "analytic");

        if (isPackageInstalled("com.talbedor.kkotones")) {
            Intent launchApplication = getPackageManager().getLaunchIntentForPackage("com.talbedor.kkotones");
            startActivity(launchApplication);
            EasyTracker.getTracker().sendEvent("RINGTONE", "click_from_ringtone_picker",
                    "launch application", (long) 0);
        } else {
            try {
                // If no app can open the market: link, the catch swallows the error and the store
                // event is still sent.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.talbedor.kkotones&referrer=utm_source%3DPACKAGE_NAME%26utm_medium%3Dclick_from_ringtone_picker")));
            } catch (ActivityNotFoundException e) {
                // No app on the device can open the store link; the activity simply closes.
            }
            EasyTracker.getTracker().sendEvent("RINGTONE", "click_from_ringtone_picker",
                    "launch play store", (long) 0);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause as well keeps this activity from staying in the back stack once
        // another screen covers it.
        finish();
    }

    private boolean isPackageInstalled(String packagename) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that is turned
        // into false.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
