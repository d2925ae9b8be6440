/* Stand-in for Google Play services (not served by any registry here): only the members this app calls. */
package com.google.android.gms.maps.model;

/**
 * A pin on the map, made from its MarkerOptions.
 */
public class Marker {
	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}
}
