/* Stand-in for Google Play services (not served by any registry here): only the members this app calls. */
package com.google.android.gms.maps.model;

/**
 * A marker icon: the drawable resource it was made from.
 */
public class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
