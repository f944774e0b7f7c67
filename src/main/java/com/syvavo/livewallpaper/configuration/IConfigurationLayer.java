package com.syvavo.livewallpaper.configuration;

/**
 * Marker interface for layer configurations.
 */
public interface IConfigurationLayer {

}
