/*
 * Resolves a per-device identifier once in initialize and caches it in a static field that
 * getIdentifier returns. A usable ANDROID_ID is turned into a name-based UUID, so the same id
 * yields the same value on every run. Otherwise a random UUID is read from a file, or created and
 * written there through Funcs, so it persists across launches.
 */
package com.talbedor.lib.identification;

import android.content.Context;
import android.provider.Settings;

import com.talbedor.lib.identification.utils.Funcs;

import java.io.IOException;
import java.util.UUID;

public class SyvavoIdentification {

	private static String identifier;

	public static void initialize(Context context) {
		Funcs.log("Identifier initialization");
		identifier = resolveIdentifier(context);
	}

	/**
	 * Returns null before initialize has run, or when a new UUID could not be stored.
	 */
	public static String getIdentifier() {
		return identifier;
	}

	private static String resolveIdentifier(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		Funcs.log("ANDROID_ID : " + androidId);

		String uuidString = null;
		// A missing ANDROID_ID and this one fixed value both take the stored-UUID path.
		if (androidId == null || androidId.equals("9774d56d682e549c")) {
			// If androidId is null or corrupted
			Funcs.log("Buggy ANDROID_ID !");
			uuidString = Funcs.readStoredUuid(context);
			if (uuidString == null) {
				// If not yet stored
				Funcs.log("Creating UUID");
				uuidString = UUID.randomUUID().toString();
				try {
					Funcs.log("Storing UUID");
					Funcs.storeUuid(context, uuidString);
				}
				catch (IOException e) {
					e.printStackTrace();
					// When writing fails the identifier becomes null, not the unsaved random UUID.
					return null;
				}
			}
			Funcs.log("UUID : " + uuidString);
		}
		else {
			// nameUUIDFromBytes builds an MD5-based type 3 UUID, so equal ANDROID_ID bytes always
			// give the same UUID.
			UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
			Funcs.log("UUID : " + uuid);
			uuidString = uuid.toString();
		}
		return uuidString;
	}

} // end-of-class SyvavoIdentification
