/*
 * Stand-in for Google Play services' Places (not served): the search filter, which the search
 * screen receives as the extras "type" and "country".
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {

	public final int typeFilter;
	public final String country;

	private AutocompleteFilter(int typeFilter, String country) {
		this.typeFilter = typeFilter;
		this.country = country;
	}

	public static class Builder {
		private int typeFilter;
		private String country;

		public Builder setTypeFilter(int typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public Builder setCountry(String country) {
			this.country = country;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(typeFilter, country);
		}
	}
}
