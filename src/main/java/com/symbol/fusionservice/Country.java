/*
 * Holds a country name and its code as an immutable pair and lets Android pass it between
 * processes as a Parcel, writing and reading the two strings in the same order.
 */
package com.symbol.fusionservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country that the Fusion service offers: its name and its code.
 */
public class Country implements Parcelable {

	private final String country;
	private final String countryCode;

	public Country(String country, String countryCode) {
		this.country = country;
		this.countryCode = countryCode;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(country);
		dest.writeString(countryCode);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		public Country createFromParcel(Parcel in) {
			// The two readString calls must stay in the order writeToParcel uses, name first and
			// then code, or the two fields come back swapped.
			return new Country(in.readString(), in.readString());
		}

		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
