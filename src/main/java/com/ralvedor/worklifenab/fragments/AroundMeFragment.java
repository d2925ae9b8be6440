/*
 * Centres a map on the user's location and marks nearby products; tapping a marker's info window
 * reports that product's id to a listener. onCreate requests fine-location permission (code 88) or
 * connects a GoogleApiClient at once. onConnected uses the last known location, or asks for
 * high-accuracy updates that re-enter it. With a fix, it stores a pending camera move and queries
 * the product service around that point. The map (requested in onStart) and the product reply can
 * arrive in either order. Each result is parked in mMarkers or mUserLocation, and onMapReady
 * applies and clears whatever is pending; onConnected and onData re-run it when the map already
 * exists.
 */
package com.ralvedor.worklifenab.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.MapMarker;
import com.ralvedor.worklifenab.data.UserInfo;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AroundMeFragment extends SupportMapFragment implements OnMapReadyCallback, WebService.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final String TAG = "AroundMeFragment";
	public static final String TITLE = "What's around me";

	private static final String ARG_CLIENT_ID = "cid";
	private static final String ARG_COUNTRY = "country";

	private GoogleMap mMap;

	/**
	 * Markers parsed from the product reply, held only until the map is ready; null means nothing
	 * is pending.
	 */
	private List<MarkerOptions>	mMarkers;
	/**
	 * Camera move to the user's fix, pending in the same way as mMarkers; onMapReady applies it
	 * once and then clears it.
	 */
	private CameraUpdate 		mUserLocation;

	/**
	 * Request code passed to startResolutionForResult and matched again in onActivityResult.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Set by newInstance, or taken from the host activity in onAttach when still null; the cast
	 * there throws ClassCastException if the activity does not implement Listener.
	 */
	private Listener mListener;
	private GoogleApiClient mGoogleApiClient;

	public interface Listener{
		void onProductSelected(String id);
	}

	/**
	 * The listener lives in a field, not in the arguments; a fragment that the system recreates
	 * takes the host activity as its listener in onAttach. The arguments carry the client id and
	 * country that the product query sends.
	 */
	public static AroundMeFragment newInstance(UserInfo userInfo, Listener listener){
		AroundMeFragment fragment = new AroundMeFragment();
		fragment.mListener = listener;

		Bundle args = new Bundle();
		args.putString(ARG_CLIENT_ID, userInfo.client_id);
		args.putString(ARG_COUNTRY, userInfo.country);
		fragment.setArguments(args);
		return fragment;
	}

	public void onConnected(Bundle bundle) {
		// getLastLocation returns null when the fused provider has no cached fix; updates are then
		// requested instead.
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (lastLocation == null) {
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// With this as the LocationListener, every update arrives in onLocationChanged.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
		} else {
			// Disconnecting once a fix is in hand also ends any location updates registered by an
			// earlier pass.
			mGoogleApiClient.disconnect();

			// Zoom level 17 on the Maps scale gives a street-level view around the fix.
			mUserLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),17);

			// If the map arrived first, re-running onMapReady applies the camera move now;
			// otherwise it waits for the map callback.
			if( mMap != null){
				onMapReady(mMap);
			}

			String cid = getArguments().getString(ARG_CLIENT_ID);
			String country = getArguments().getString(ARG_COUNTRY);
			WebService webservice = new WebService(getContext(), "get_products_by_loc.xml", this, WebService.HttpMethod.GET);
			// Sends the fix's latitude and longitude, the client id and country from the
			// arguments, and a radius string resource as "b"; the reply goes to onData.
			webservice.execute(new BasicNameValuePair("lat", String.valueOf(lastLocation.getLatitude())), new BasicNameValuePair("lng", String.valueOf(lastLocation.getLongitude())), new BasicNameValuePair("cid", cid), new BasicNameValuePair("b", getString(R.string.search_radius)), new BasicNameValuePair("c", country));
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// When Play services offers a resolution, it is started with the request code that
		// onActivityResult checks; otherwise the user only sees a toast.
		if(connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult((Activity) getContext(), CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getContext(), "Sorry. Location services are not available to you", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch( requestCode ) {
			case CONNECTION_FAILURE_RESOLUTION_REQUEST:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// Retries the connection after a successful resolution; any other result
						// leaves the client disconnected.
						mGoogleApiClient.connect();
						break;

					default:
						break;
				}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fills the listener in only when newInstance did not, as after the system recreates the
		// fragment.
		if (mListener == null)
			mListener = (Listener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The client is built only once fine location is granted, either here or in
		// onRequestPermissionsResult, so every later location call runs with the permission.
		if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// The request goes through the host activity; the handler below matches the same code
			// 88.
			ActivityCompat.requestPermissions((Activity) getContext(),
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					88);
		} else{
			connectGoogleApi();
		}
	}

	private void connectGoogleApi(){
		// Registers this fragment for both connection callbacks; onConnected starts the location
		// flow.
		mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 88: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

					connectGoogleApi();

				} else {
					// An empty result array (cancelled request) or a denial leaves the client
					// unbuilt, so the map shows no fix or products.
					Toast.makeText(getContext(), getString(R.string.error_map_permission), Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the location updates still awaited when the screen closes before a fix.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The map is requested on every start; onMapReady can run repeatedly because it only
		// applies pending items.
		getMapAsync(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// Runs on every call, replacing the adapter and click listener with equivalent ones.
		setupCustomInfowindow(mMap);

		if( mMarkers != null ){
			for( MarkerOptions marker : mMarkers){
				mMap.addMarker(marker);
			}

			// Cleared so a later replay of onMapReady does not add the same markers again.
			mMarkers = null;
		}

		if( mUserLocation != null ){
			mMap.animateCamera(mUserLocation);
			// Only reached after a fix, which required the location permission to be granted, so
			// enabling the my-location layer here has it.
			mMap.setMyLocationEnabled(true);

			mUserLocation = null;
		}
	}

	private void setupCustomInfowindow(GoogleMap mMap) {
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default frame and makes the map call getInfoContents
				// for the inner view.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Inflated without a parent because the map draws the returned view itself.
				View infowindow = LayoutInflater.from(getContext()).inflate(R.layout.infowindow, null);
				TextView title = (TextView) infowindow.findViewById(R.id.title);
				title.setText(marker.getTitle());
				return infowindow;
			}
		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The marker snippet is handed to the listener as the product id.
				mListener.onProductSelected(marker.getSnippet());
			}
		});
	}

	@Override
	public void onData(String result, WebService.RequestCode requestCode) {
		// The whole reply is parsed as XML, and MapMarker.getMarkers builds marker options from
		// its root.
		XmlElement root = new XmlElement(result);

		mMarkers = MapMarker.getMarkers(root);

		// Same replay as in onConnected: draw now if the map exists, otherwise leave the markers
		// for the map callback.
		if( mMap != null){
			onMapReady(mMap);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Ignores the delivered location and re-runs onConnected, which reads the last location
		// again; if that is still null, another update request is registered.
		onConnected(null);
	}
}
