/*
 * Location helpers. One converts an Android Location into an Nson object keyed by field name, one
 * appends a text line to gps.txt under the app's default path, and one checks whether Google Play
 * services is available.
 */
package com.solrorel.toms.service;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solrorel.nikita.utility.Utility;
import com.smart.data.Nson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class NikitaFuseLocation {

	private static final long INTERVAL = 1000 * 30; // 30 seconds

	private static final long FASTEST_INTERVAL = 1000 * 5; // 5 seconds

	private static final long ONE_MIN = 1000 * 60; // 1 min

	private static final float MINIMUM_ACCURACY = 50f;

	/**
	 * Returns an object holding latitude, longitude, provider, accuracy, fix time in ms, altitude,
	 * speed, that time formatted as a date, status and info. For a null location it returns an
	 * empty object, and status and info are left out as well.
	 */
	public static Nson locationToNset(Location location, int status, String info) {

		Nson nson = Nson.newObject();
		if (location != null) {
			nson.setData("latitude", location.getLatitude());
			nson.setData("longitude", location.getLongitude());
			nson.setData("provider", location.getProvider());
			nson.setData("accuracy", location.getAccuracy());
			nson.setData("time", location.getTime());
			nson.setData("altitude", location.getAltitude());
			nson.setData("speed", location.getSpeed());
			nson.setData("date", Utility.formatDate(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
			nson.setData("status", status);
			nson.setData("info", info);

		}

		Nson v = Nson.newArray();

		if (location != null) {

			v.addData(location.getLatitude());
			v.addData(location.getLongitude());
			v.addData(location.getProvider());
			v.addData(location.getAccuracy());
			v.addData(location.getTime());
			v.addData(location.getAltitude());
			v.addData(location.getSpeed());
			v.addData(Utility.formatDate(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
			v.addData(status);
			v.addData(info);

		}

		return nson;
	}

	/**
	 * Creates gps.txt if it is absent and appends the string followed by a line break. Any
	 * exception, including an I/O failure, is swallowed, so the caller cannot tell whether the
	 * line was written.
	 */
	public static void savelocationtofile(String location) {

		try {

			File file = new File(Utility.getDefaultPath("gps.txt"));
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.length() > 65798L) {
			}

			// The true flag opens the file in append mode, so earlier lines are kept.
			FileWriter fileWritter = new FileWriter(file, true);
			BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write(location);
			bufferWritter.newLine();
			bufferWritter.flush();
			bufferWritter.close();
			fileWritter.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Only ConnectionResult.SUCCESS counts as available; every other status code gives false.
	 */
	private static boolean isGooglePlayServicesAvailable(Context ctx) {

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

		if (status == ConnectionResult.SUCCESS) {
			return true;
		}

		return false;

	}

}
