/*
 * Stand-in for Google Play services' Places (not served): the place a search screen answered,
 * read back from its result Intent (extras "name", "address", "lat", "lng").
 */
package com.google.android.gms.location.places;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

public class Place {

	private final CharSequence name;
	private final CharSequence address;
	private final LatLng latLng;

	public Place(Intent result) {
		name = result.getStringExtra("name");
		address = result.getStringExtra("address");
		latLng = new LatLng(result.getDoubleExtra("lat", 0), result.getDoubleExtra("lng", 0));
	}

	public CharSequence getName() {
		return name;
	}

	public CharSequence getAddress() {
		return address;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
