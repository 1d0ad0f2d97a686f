/*
 * Stand-in for Google Play services' Places (not served): the map picker, whose result Intent
 * carries the chosen place as PlaceAutocomplete's does.
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {

	public static class IntentBuilder {
	}

	public static Place getPlace(Intent result, Context context) {
		return new Place(result);
	}
}
