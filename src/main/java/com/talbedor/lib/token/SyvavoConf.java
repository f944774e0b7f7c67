/*
 * Holds the server configuration that Gson fills from the conf response, mapping the JSON keys
 * "diff" and "circuitbreaker" onto its fields. It keeps one shared copy in a static slot.
 * RestFetcher.getConf stores the fetched object there and reads its time difference when signing a
 * token request.
 */
package com.talbedor.lib.token;

import com.google.gson.annotations.SerializedName;

public class SyvavoConf {

	@SerializedName("circuitbreaker")
	private CircuitBreaker circuitBreaker;
	/**
	 * Seconds to add to the local clock; 0 unless the response sets it.
	 */
	@SerializedName("diff")
	private Integer timeDiff = 0;
	
	/**
	 * Null until getConf stores a fetched conf, and set back to null when that fetch fails.
	 */
	private static SyvavoConf instance = null;

	public static class CircuitBreaker {
		@SerializedName("searchAutocomplete")
		private Boolean searchAutocomplete;
		@SerializedName("searchRelated")
		private Boolean searchRelated;
		@SerializedName("searchByArtist")
		private Boolean searchByArtist;
		@SerializedName("searchAll")
		private Boolean searchAll;
		@SerializedName("searchBasic")
		private Boolean searchBasic;
		@SerializedName("searchAdvanced")
		private Boolean searchAdvanced;
		final SyvavoConf conf;

		public CircuitBreaker(SyvavoConf syvavoConf) {
			this.conf = syvavoConf;
		}

		@Override
		public String toString() {
			return "\n>> searchAutocomplete : " + searchAutocomplete
					+ "\n>> searchRelated      : " + searchRelated
					+ "\n>> searchByArtist     : " + searchByArtist
					+ "\n>> searchAll          : " + searchAll
					+ "\n>> searchBasic        : " + searchBasic
					+ "\n>> searchAdvanced     : " + searchAdvanced + "\n";
		}
	}

	public static SyvavoConf getInstance() {
		return instance;
	}

	public static void setInstance(SyvavoConf conf) {
		instance = conf;
	}

	public Integer getTimeDiff() {
		return timeDiff;
	}

	@Override
	public String toString() {
		return "\n> time diff : " + timeDiff +"\n" + "> circuitbreaker : " + (circuitBreaker != null ? circuitBreaker.toString() : "null");
	}
}
