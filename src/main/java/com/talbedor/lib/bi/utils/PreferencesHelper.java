package com.talbedor.lib.bi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All values go to the app's default shared preferences, so these keys share a namespace with the
 * host app.
 */
public class PreferencesHelper {

    /**
     * store string in shared preferences
     * 
     * @param context
     * @param prefsKey
     * @param value
     */
    public static void setStringPrefs(Context context, String prefsKey, String value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                // commit writes synchronously, so calling this on the main thread blocks it until
                // the write completes.
                prefs.edit().putString(prefsKey, value).commit();
            }
        }
    }

    /**
     * store int in shared preferences
     * 
     * @param context
     * @param prefsKey
     * @param value
     */
    public static void setIntPrefs(Context context, String prefsKey, Integer value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                // Throws when value is null, because it is unboxed for putInt.
                prefs.edit().putInt(prefsKey, value).commit();
            }
        }
    }

    /**
     * store long in shared preferences
     * 
     * @param context
     * @param prefsKey
     * @param value
     */
    public static void setLongPrefs(Context context, String prefsKey, Long value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                // Throws when value is null, because it is unboxed for putLong.
                prefs.edit().putLong(prefsKey, value).commit();
            }
        }
    }

    /**
     * retrieve string from shared preferences
     * 
     * @param context
     * @param key
     * @return value
     */
    public static String getStringPrefs(Context context, String key) {
        String aRet = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            aRet = prefs.getString(key, null);
        }

        return aRet;
    }

    /**
     * retrieve int from shared preferences
     * 
     * @param context
     * @param key
     * @return value
     */
    public static Integer getIntPrefs(Context context, String key) {
        Integer aRet = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key returns -1, not null; null comes back only when context is null.
            aRet = prefs.getInt(key, -1);
        }

        return aRet;
    }

    /**
     * retrieve long from shared preferences
     * 
     * @param context
     * @param key
     * @return value
     */
    public static Long getLongPrefs(Context context, String key) {
        Long aRet = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key returns -1, not null; null comes back only when context is null.
            aRet = prefs.getLong(key, -1);
        }

        return aRet;
    }

}
