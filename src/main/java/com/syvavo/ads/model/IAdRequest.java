/*
 * Contract for an ad source: given a URL, zone id and file name, return a list of ads, or throw
 * InvalidConfigurationException.
 */
package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.exception.InvalidConfigurationException;

import java.util.List;

/**
 * Interface for ad request providers.
 */
public interface IAdRequest
{
    public List requestAds(Context context,  String url, int zoneId, String filename) throws InvalidConfigurationException;
}
