/*
 * Logs debug messages only after Defines.DEBUG is set to true.
 */
package com.talbedor.lib.bi.utils;

import android.util.Log;

public class Funcs {

    public static void logDebug(String msg) {
        if (Defines.DEBUG != null && Defines.DEBUG) {
            Log.d("SyvavoBiLib", msg);
        }
    }

}
