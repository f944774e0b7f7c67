/*
 * Accepts only names ending in ".json", case-sensitively; the directory argument is never
 * consulted.
 */
package com.syvavo.livewallpaper.scenario;

import java.io.File;
import java.io.FilenameFilter;

class JsonFilenameFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {			
		boolean result = false;
		if (name.endsWith(".json")) {
			result = true;
		}
		return result;
	}
}
