/* Stand-in for Google Play services (not served by any registry here): only the members this app calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Hands on to the platform's LocationManager and its GPS provider.
 */
public class FusedLocationProviderApi {
	@SuppressWarnings("MissingPermission")
	public Location getLastLocation(GoogleApiClient client) {
		return getManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	@SuppressWarnings("MissingPermission")
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		client.setLocationUpdates(updates);
		// The request is ignored: this stub asks GPS alone for every update, with no minimum time
		// or distance, where Play services follow the LocationRequest.
		getManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, updates, Looper.getMainLooper());
	}

	private static LocationManager getManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
