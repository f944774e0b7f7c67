/*
 * A HashMap subclass whose toString prints the title and details fields, which are null unless
 * set.
 */
package com.syvavo.livewallpaper.utils;

import java.io.Serializable;
import java.util.HashMap;

public class Notification extends HashMap implements Serializable {
	private String title;
	private String details;
	private static final long serialVersionUID = 1L;

	public String toString() {
		return "Title:" + title + "\nDetails: " + details;
	}

}
