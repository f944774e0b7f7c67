/*
 * An empty class with no fields or methods of its own.
 */
package com.syvavo.livewallpaper.service;

public class ServiceHandlerFactory {
	
}
