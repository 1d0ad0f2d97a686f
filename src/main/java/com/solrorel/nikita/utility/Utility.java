/*
 * Static helpers for dates, numbers, text, hashes and files. Number parsing never throws and falls
 * back to 0. Date text uses the default time zone and locale.
 */
package com.solrorel.nikita.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	public static String Now() {
		return formatDate(System.currentTimeMillis(), DATETIME);
	}

	public static String NowDate() {
		return formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
	}

	/** Parses a Now() text; 0 when it can't be read. */
	public static long getDateTime(String datetime) {
		// Bad or null text gives 0, which reads as the epoch.
		try {
			return new SimpleDateFormat(DATETIME).parse(datetime).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static long getLong(String text) {
		// Truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
		return (long) getDouble(text);
	}

	public static double getDouble(String text) {
		try {
			// Commas are stripped as thousands marks, so "1,250.5" gives 1250.5; null or bad text
			// gives 0.
			return Double.parseDouble(text.trim().replace(",", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatCurrency(String number) {
		// US symbols fix the marks on any device: "1234567.891" gives 1,234,567.89 and "12.50"
		// gives 12.5.
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(getDouble(number));
	}

	public static String formatCurrency(long number) {
		return formatCurrency(String.valueOf(number));
	}

	/** Puts insert after every count characters: ("12345678", " ", 4) gives "1234 5678". */
	public static String insertString(String text, String insert, int count) {
		StringBuilder sb = new StringBuilder();
		// count must be positive; with 0 the index never advances.
		for (int i = 0; i < text.length(); i += count) {
			if (i > 0) {
				sb.append(insert);
			}
			sb.append(text, i, Math.min(i + count, text.length()));
		}
		return sb.toString();
	}

	public static String escapeSQL(String text) {
		// Doubles each quote for use in a SQL literal, so O'Brien becomes O''Brien.
		return text.replace("'", "''");
	}

	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x keeps the leading zeros that BigInteger drops, so a hash is always 32
			// lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	/** The upload folder: SmartService sends every file in it to the server. */
	public static String getDefaultPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "toms");
		// The folder is created on each call, so it exists before any file is written to it.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getDefaultPath(String name) {
		return new File(getDefaultPath(), name).getAbsolutePath();
	}

	public static void copyFile(String source, String target) {
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			// The target is overwritten, and errors are only logged.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Log.e("Utility", "copyFile", e);
		}
	}

	public static void deleteFileAll(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				// Children are deleted first, so each folder is empty by the time its own delete
				// runs; a plain file has no list and is deleted directly.
				deleteFileAll(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
