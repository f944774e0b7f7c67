/*
 * Marker type with no methods, implemented by AbstractWeatherReader.
 */
package com.valneno.reader;

public interface IWeatherReader {

}
