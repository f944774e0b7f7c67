/*
 * Marker interface with no methods; both SMS handler classes implement it.
 */
package com.syvavo.livewallpaper.service;

public interface ServiceHandler {
	
}
