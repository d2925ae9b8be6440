/* Stand-in for Google Play services (not served by any registry here): only the members this app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
