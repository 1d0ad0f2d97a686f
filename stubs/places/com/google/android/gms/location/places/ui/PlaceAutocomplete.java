/*
 * Stand-in for Google Play services' Places (not served). build() gives the Intent for the place
 * search screen, which belongs to the host; the host answers it with a result Intent carrying the
 * chosen place (see Place), and getPlace reads it back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

	public static final String ACTION = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
	public static final int RESULT_ERROR = 2;

	public static class IntentBuilder {
		private final Intent intent = new Intent(ACTION);

		public IntentBuilder(int mode) {
			intent.putExtra("mode", mode);
		}

		/** The text the search starts from. */
		public IntentBuilder zzdB(String query) {
			intent.putExtra("query", query);
			return this;
		}

		public IntentBuilder setFilter(AutocompleteFilter filter) {
			intent.putExtra("type", filter.typeFilter);
			intent.putExtra("country", filter.country);
			return this;
		}

		public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			return intent;
		}
	}

	public static Place getPlace(Context context, Intent result) {
		return new Place(result);
	}

	public static Status getStatus(Context context, Intent result) {
		return new Status(RESULT_ERROR, result.getStringExtra("status"));
	}
}
