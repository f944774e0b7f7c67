/*
 * Typed key-value storage over one SharedPreferences file. Each getter opens the file on every
 * call and returns the caller's default when the key is absent. Each setter takes a fresh editor
 * from getEditor, sets one key and commits at once, so the write is saved before the setter
 * returns.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over a single private preference file, "RALNEVAN_SDK_DATA". Every getter and setter
 * uses that file, so keys from all callers share one namespace.
 */
public class Preferences {
    
    /**
     * SharedPreferences throws ClassCastException if prefName already holds a value of another
     * type, e.g. a String saved with putString2 and read back here.
     */
    public static int getInt2(final Context context, final String prefName,
            final int defValue) {

        return context.getSharedPreferences("RALNEVAN_SDK_DATA",
            Context.MODE_PRIVATE).getInt(prefName, defValue);
    }
    
    public static long getLong2(final Context context, final String prefName,
            final long defValue) {

        return context.getSharedPreferences("RALNEVAN_SDK_DATA",
            Context.MODE_PRIVATE).getLong(prefName, defValue);
    }

    /**
     * Returns an editor to modify preferences.
     */
    private static SharedPreferences.Editor getEditor(final Context context) {
        // Each call returns a new editor, so every put method commits exactly one key by itself.
        return context.getSharedPreferences("RALNEVAN_SDK_DATA",
            Context.MODE_PRIVATE).edit();
    }

    public static String getString2(final Context context,
            final String prefName, final String defValue) {
        
        return context.getSharedPreferences("RALNEVAN_SDK_DATA",
            Context.MODE_PRIVATE).getString(prefName, defValue);
    }

    public static boolean getBoolean2(final Context context,
            final String prefName, final boolean defValue) {
        
        return context.getSharedPreferences("RALNEVAN_SDK_DATA",
            Context.MODE_PRIVATE).getBoolean(prefName, defValue);
    }

    public static void putInt2(final Context context, final String prefName,
            final int prefValue) {
        
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // dropped here.
        getEditor(context).putInt(prefName, prefValue).commit();
    }

    public static void putString2(final Context context,
            final String prefName, final String prefValue) {
        
        getEditor(context).putString(prefName, prefValue).commit();
    }

    public static void putBoolean2(final Context context,
            final String prefName, final boolean prefValue) {
        
        getEditor(context).putBoolean(prefName, prefValue).commit();
    }
}
