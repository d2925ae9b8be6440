package com.ralvedor.worklifenab.data;

import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvedor.worklifenab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one map pin's fields. getMarkers builds MarkerOptions straight from XML and does not use
 * this class.
 */
public class MapMarker {
	private static final String TAG = "MapMarker";
	public String title, id;
	public LatLng geoLocation;
	public int pinType;
	
	public MapMarker(String title, LatLng geoLocation, String id, int pinType) {
		this.title = title;
		this.geoLocation = geoLocation;
		this.id = id;
		this.pinType = pinType;
	}
	
	/**
	 * Returns a list of markers built from the children of root, each child
	 * holding id, name, latitude, longitude and pin_type elements.
	 * Children that cannot be parsed are skipped.
	 * 
	 * @param root XmlElement instance containing xml data
	 * @return the marker options for the map
	 */
	public static List<MarkerOptions> getMarkers(XmlElement root) {
		List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		MarkerOptions marker;
		
		// A child that fails to parse is logged and skipped, so one bad entry never drops the
		// rest. A missing latitude, longitude or pin_type child throws here, as does non-numeric
		// text.
		for (XmlElement product : root.getChildren()) {
			try {
				String title = product.getTextFromChild("name");
				String id = product.getTextFromChild("id");
				double lat = Double.parseDouble(product.getTextFromChild("latitude"));
				double lon = Double.parseDouble(product.getTextFromChild("longitude"));
				LatLng latlng = new LatLng(lat, lon);
				int pinType = Integer.parseInt(product.getTextFromChild("pin_type"));
				
				// The snippet carries the product id, so a tapped marker can be traced back to its
				// entry.
				marker = new MarkerOptions()
					.title(title)
					.snippet(id)
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(getDrawableId(pinType)));
				
				markers.add(marker);
			} catch (Exception e) {
				// String.valueOf keeps the log call working when the exception has no message.
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}
		
		return markers;
	}
	
	/**
	 * Returns the drawable resource Id of type
	 * @param type the pin type
	 * @return drawable resource id, pin_type_5 for unknown types
	 */
	private static int getDrawableId(int type) {
		int id;
		
		// Type 5 has no case of its own and shares the default icon with every unlisted value,
		// such as 0 or 8.
		switch (type) {
		case 1: id = R.drawable.pin_type_1; break;
		case 2: id = R.drawable.pin_type_2; break;
		case 3: id = R.drawable.pin_type_3; break;
		case 4: id = R.drawable.pin_type_4; break;
		case 6: id = R.drawable.pin_type_6; break;
		case 7: id = R.drawable.pin_type_7; break;
		default: id = R.drawable.pin_type_5;
		}
		
		return id;
	}
}
