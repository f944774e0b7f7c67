/*
 * Helpers for the identification library: gated debug logging, plus reading and writing the
 * fallback UUID file. Both file operations resolve the path through getUuidFilePath, so a read and
 * a write in the same storage state hit the same file.
 */
package com.talbedor.lib.identification.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Funcs {

	public static void log(String p_sMessage) {
		// Logs only when the flag is non-null and true.
		if (Defines.debugEnabled != null && Defines.debugEnabled.booleanValue()) {
			Log.d("SyvavoIdentificationLib", p_sMessage);
		}
	}

	public static String getUuidFilePath(Context context) {
		// Uses external storage when it is mounted and the app's files dir otherwise, so a change
		// in mount state between runs makes the lookup use the other location.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory() + "/data/BiUUID/uuid";
		}
		else {
			return context.getFilesDir() + "/data/BiUUID/uuid";
		}
	}

	public static String readStoredUuid(Context context) {
		log("Reading UUID");
		String uuidString = null;
		try {
			File f = new File(getUuidFilePath(context));
			BufferedReader reader = new BufferedReader(new FileReader(f));
			uuidString = reader.readLine();
			reader.close();
		}
		catch (Exception e) {
			// Any failure, including a missing file, returns null, which the caller treats as no
			// UUID stored yet.
			e.printStackTrace();
		}
		return uuidString;
	}

	public static void storeUuid(Context context, String uuid) throws IOException {
		File f = new File(getUuidFilePath(context));
		// Creates the data/BiUUID folders first, because FileWriter cannot create a file whose
		// parent folder is missing.
		f.getParentFile().mkdirs();
		log("Writing UUID to " + f);
		FileWriter writer = new FileWriter(f);
		writer.write(uuid);
		writer.close();
	}
}
